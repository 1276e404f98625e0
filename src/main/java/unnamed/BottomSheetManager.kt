/*
 * Drives the home screen's bottom sheets. The constructor looks up each sheet view, wires the
 * close and info buttons, collapses the new-info sheet and hides everything. showBottomSheet then
 * shows one sheet type at a time inside the shared container. updateScanToBackfillVisibility
 * separately shows or dismisses the backfill prompt from a stored preference flag. clearNewInfo,
 * gated by App.pendingRestart unless forced, records the streaming state, clears the new-info flag
 * and broadcasts an update request.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import com.freestylelibre.app.es.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torvodor.app.core.App

import org.joda.time.DateTime

/**
 * All sheet views are looked up once in init from the given activity, so the activity's layout
 * must already be set when this is constructed; sensorHolder may be null.
 */
class BottomSheetManager(var activity: Activity, var sensorHolder: GlucoseSource?) {

    @JvmField
    var bottomSheetContainer: FrameLayout? = null
    var scanToBackfillSheet: FrameLayout? = null
    var successfulScanSheet: CoordinatorLayout? = null
    var lateJoinSheet: CoordinatorLayout? = null
    var newInfoSheet: CoordinatorLayout? = null
    @JvmField
    var sensorActivationSheet: CoordinatorLayout? = null
    var newInfoBehavior: BottomSheetBehavior<*>? = null
    /**
     * True only when the backfill sheet exists in the layout; every later touch of that sheet, and
     * its click listeners, is skipped when it is false.
     */
    var hasScanToBackfill = false
    var newInfoClose: ImageButton? = null
    var scanCompleteClose: ImageView? = null

    init {
        scanToBackfillSheet = activity.findViewById(R.id.bottomSheet_scan_to_backfill); hasScanToBackfill = if (scanToBackfillSheet != null) true else { Logger2.warn("No scan to back fill bottom sheet"); false }
        successfulScanSheet = activity.findViewById(R.id.bottomSheet_succesfull_scan)
        lateJoinSheet = activity.findViewById(R.id.bottomSheet_late_join)
        newInfoSheet = activity.findViewById(R.id.bottomSheet_new_info)
        bottomSheetContainer = activity.findViewById(R.id.bottom_sheet)
        sensorActivationSheet = activity.findViewById(R.id.bottomSheet_streaming_sensor_activation)
        // BottomSheetBehavior.from throws if the view is not a child of a CoordinatorLayout with a
        // bottom sheet behavior, so this layout id must exist and be set up that way.
        newInfoBehavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.new_info_sheet_layout))
        scanCompleteClose = activity.findViewById(R.id.bottom_sheet_scan_complete_close)
        if (hasScanToBackfill) {
            // Dismissing resets the prompted gap end to 0 and the should-display flag to false, so
            // a later updateScanToBackfillVisibility call does not show the sheet again.
            activity.findViewById<ImageButton?>(R.id.button_close_bottomSheet_scan_to_backfill)?.setOnClickListener { AppPreferences.setScanToBackfillPromptedForGapEnd(0L, activity.baseContext); AppPreferences.setScanToBackfillShouldDisplay(activity.baseContext, false); scanToBackfillSheet?.visibility = View.GONE; bottomSheetContainer?.visibility = View.GONE }
            activity.findViewById<TextView?>(R.id.text_help_bottomSheet_scan_to_backfill)?.setOnClickListener { GlucoseUtil.launchHelpPage(activity) }
        }
        (activity.findViewById<ImageButton?>(R.id.bottomSheet_late_join_close))?.setOnClickListener { showBottomSheet(activity.baseContext, BottomSheetTypes.HIDE_ALL) }
        (activity.findViewById<Button?>(R.id.item_bottomSheet_late_join_info))?.setOnClickListener { GlucoseUtil.launchSensorActivationPage(activity) }
        (activity.findViewById<Button>(R.id.item_bottomSheet_new_info)).setOnClickListener { clearNewInfo(activity.baseContext, false) }
        newInfoClose = activity.findViewById(R.id.bottomSheet_new_info_close)
        // Passes true, which makes clearNewInfo clear regardless of App.pendingRestart, and then
        // hides every sheet.
        newInfoClose?.setOnClickListener { clearNewInfo(activity.baseContext, true); showBottomSheet(activity.baseContext, BottomSheetTypes.HIDE_ALL) }
        (activity.findViewById<ImageButton?>(R.id.streaming_sensor_activation_bottom_sheet_close_button))?.setOnClickListener(ClickActionListener(8, this))
        (activity.findViewById<Button?>(R.id.streaming_sensor_activation_bottom_sheet_info))?.setOnClickListener { GlucoseUtil.launchSensorActivationPage(activity) }
        if (newInfoBehavior != null) {
            newInfoBehavior!!.addBottomSheetCallback(NewInfoSheetCallback(this))
        }
        if (newInfoBehavior != null) newInfoBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        // Resets the shared flag on every construction, so clearNewInfo called with false does
        // nothing until something sets it true again.
        App.pendingRestart = false
        // The new-info close button starts hidden.
        if (newInfoClose != null) newInfoClose?.visibility = View.GONE
        if (newInfoBehavior != null) newInfoBehavior!!.isHideable = true
        (scanCompleteClose)?.setOnClickListener { showBottomSheet(activity.baseContext, BottomSheetTypes.HIDE_ALL) }
        // Every sheet, including the container, starts hidden until a caller asks for a type.
        showBottomSheet(activity.baseContext, BottomSheetTypes.HIDE_ALL)
    }

    /**
     * Stores the active sensor's serial as the last late-join serial; with no holder or no active
     * sensor nothing is written.
     */
    fun showSensorSerialNumber(context: Context?) {
        val holder = sensorHolder
        if (holder != null && holder.activeSensor() != null) {
            val sensor: Sensor<DateTime>? = holder.activeSensor()
            if (sensor != null) {
                val serial = sensor.serialNumber
                AppPreferences.setLastLateJoinSerial(context, serial)
            }
        }
    }

    // Sheet types: 1 hides all, 2 successful scan, 3 sensor activation, 4 late join, 5 new info.
    /** showBottomSheet under the name the home screen calls. */
    fun update(context: Context?, bottomSheetType: Int) = showBottomSheet(context, bottomSheetType)

    /**
     * Each known type hides the other sheets and shows the container plus its own sheet; an
     * unknown type only produces the log line and changes no visibility.
     */
    fun showBottomSheet(context: Context?, bottomSheetType: Int) {
        Logger2.log("Display bottom sheet type ${BottomSheetTypes.nameOf(bottomSheetType)}")
        when (bottomSheetType) {
            BottomSheetTypes.SUCCESSFUL_SCAN -> {
                Logger2.warn("Displaying successful scan bottom sheet")
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                lateJoinSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.GONE
                sensorActivationSheet?.visibility = View.GONE
                bottomSheetContainer?.visibility = View.VISIBLE
                successfulScanSheet?.visibility = View.VISIBLE
                // After 5000 ms the posted callback hides all sheets regardless of what is showing
                // by then, so a different sheet shown within those 5 s is hidden too.
                successfulScanSheet?.postDelayed({ showBottomSheet(context, BottomSheetTypes.HIDE_ALL) }, 5000L)
            }
            BottomSheetTypes.SENSOR_ACTIVATION -> {
                Logger2.warn("Displaying sensor activation bottom sheet")
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                lateJoinSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.GONE
                successfulScanSheet?.visibility = View.GONE
                bottomSheetContainer?.visibility = View.VISIBLE
                sensorActivationSheet?.visibility = View.VISIBLE
            }
            BottomSheetTypes.LATE_JOIN -> {
                Logger2.warn("Displaying late join bottom sheet")
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                successfulScanSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.GONE
                sensorActivationSheet?.visibility = View.GONE
                bottomSheetContainer?.visibility = View.VISIBLE
                lateJoinSheet?.visibility = View.VISIBLE
            }
            BottomSheetTypes.NEW_INFO -> {
                Logger2.warn("Displaying new info bottom sheet")
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                successfulScanSheet?.visibility = View.GONE
                lateJoinSheet?.visibility = View.GONE
                sensorActivationSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.VISIBLE
                bottomSheetContainer?.visibility = View.VISIBLE
            }
            BottomSheetTypes.HIDE_ALL -> {
                Logger2.warn("Hide all bottom sheets")
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                successfulScanSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.GONE
                sensorActivationSheet?.visibility = View.GONE
                bottomSheetContainer?.visibility = View.GONE
                lateJoinSheet?.visibility = View.GONE
            }
        }
    }

    /**
     * Acts only while streaming is active and the backfill sheet exists; otherwise visibility is
     * left as it is.
     */
    fun updateScanToBackfillVisibility() {
        if (App.streamingActive && hasScanToBackfill) {
            // The `== true` comparison treats missing preferences or a missing key as false, which
            // leads to the dismiss branch.
            if (PreferenceEditors.getPreferences(activity.baseContext, false)?.getBoolean("scan_to_backfill_should_display", false) == true) {
                Logger2.log("Displaying scan to back fill bottom sheet")
                scanToBackfillSheet?.visibility = View.VISIBLE
                bottomSheetContainer?.visibility = View.VISIBLE
                successfulScanSheet?.visibility = View.GONE
                newInfoSheet?.visibility = View.GONE
                lateJoinSheet?.visibility = View.GONE
                sensorActivationSheet?.visibility = View.GONE
            } else if (scanToBackfillSheet?.visibility == View.VISIBLE) {
                Logger2.log("Automatically dismissing scan to back fill bottom sheet")
                AppPreferences.setScanToBackfillPromptedForGapEnd(0L, activity.baseContext)
                AppPreferences.setScanToBackfillShouldDisplay(activity.baseContext, false)
                if (hasScanToBackfill) scanToBackfillSheet?.visibility = View.GONE
                bottomSheetContainer?.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Does nothing for a null context; with hopeForUpdate true it always clears, with false
         * only when App.pendingRestart is set.
         */
        fun clearNewInfo(context: Context?, hopeForUpdate: Boolean) {
            if (context != null) {
                if (!App.pendingRestart && !hopeForUpdate) {
                    Logger2.warn("Can't clear new info bottom sheet because it has not been expanded yet")
                } else {
                    Logger2.warn("Clearing new info")
                    val streamingState = App.featureFlags.isEnabled(FeatureFlag.Streaming)
                    // Saves the current Streaming feature flag state, then turns off the display
                    // flag through a second editor; each write is applied separately.
                    PreferenceEditors.getEditor(context, false)?.putBoolean("previous_app_sensor_streaming", streamingState)?.apply()
                    PreferenceEditors.getEditor(context, false)?.putBoolean("display_new_info_bottom_sheet", false)?.apply()
                    // Listeners registered for "update_bottom_sheet" are told to refresh; the
                    // broadcast stays inside the app process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("update_bottom_sheet"))
                }
            }
        }
    }

}
