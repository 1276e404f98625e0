/*
 * Builds the five rows of a pen settings screen, off the caller's dispatcher, from pen data that
 * may be null. Values that several rows share are computed once up front and captured by the rows'
 * click handlers: the color label, the insulin brand and a pen label looked up by serial number.
 * Each handler navigates to a settings destination with the pen's serial number. When penData is
 * null, rows show null content or blank resources instead of failing.
 */
package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.torvodor.app.core.App
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.ui.insulinpens.penlist.settings.IPSettingsFragment
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun IPSettingsFragment.loadSettingsItems(penData: PenData?): List<SettingsItem> {
    // The whole build runs on Dispatchers.Default, and the finished list is handed back to the
    // caller's coroutine context.
    return withContext(Dispatchers.Default) {
        // This is null when either penData or the fragment's context is null, and the color row
        // then shows no content.
        val penColorString = penData?.let {
            context?.let { ctx ->
                ctx.getString(resolveInsulinTypeRes(ctx, it.color))
            }
        }

        // The brand string fills both of the first two fields and becomes an empty string when
        // penData or its brand is null; the third field is always empty.
        val insulinBrand =
            InsulinBrand(
                penData?.brand.orEmpty(),
                penData?.brand.orEmpty(),
                ""
            )

        // Name the pen service has stored for this serial number
        val penLabel: String? = App.repository?.let { service ->
            val serialNumber = penData?.serialNumber
            // The lookup runs on Dispatchers.Default inside its own scope and may be passed a null
            // serial number; penLabel stays null when App.repository is null or the lookup returns
            // null.
            coroutineScope {
                withContext(Dispatchers.Default) {
                    service.store.findBySerial(serialNumber)
                }
            }?.name
        }

        // Rows appear in this order: name, insulin type, color, help and about; help and about
        // hide their content view with View.GONE.
        listOf(
            SettingsItem(
                title = getString(R.string.novo_insulinPenSettings_pen_name), content = penData?.name,
                onClick = {
                    this@loadSettingsItems.findNavController().navigate(PenSettingsActions.PenNameAction(penData?.name, this@loadSettingsItems.args.penSerialNumber))
                }
            ),
            SettingsItem(
                title = getString(R.string.novo_insulinPenSettings_insulin_type),
                content = penData?.let {
                    // The content is null when penData is null.
                    formatInsulinType(
                        it,
                        context,
                        it.insulinType,
                        it.brand
                    )
                },
                onClick = {
                    AppPreferences.setPenSettingsPage(context, 2)
                    val channel = this@loadSettingsItems.findNavController()
                    val requiredContext = this@loadSettingsItems.requireContext()
                    Logger.debug("XXX building [%s]", penLabel)
                    val penInfo = penLabel?.let { label ->
                        try {
                            // Safely convert to PenInfo
                            PenInfo.PenModel.valueOf(
                                label.uppercase(Locale.ROOT).trim()
                            )
                                .toPenInfo(requiredContext)
                        } catch (e: IllegalArgumentException) {
                            // valueOf throws IllegalArgumentException when the label, trimmed and
                            // upper-cased with Locale.ROOT so casing does not depend on the device
                            // locale, names no PenModel constant. The error is logged and penInfo
                            // becomes null, so navigation still goes ahead without it.
                            Logger.error(e, "Error generating new PenInfo from name string")
                            null
                        }
                    }
                    val insulinType = InsulinType.fromResource(
                        this@loadSettingsItems.context, penData?.let {
                            // The resource is resolved at click time; R.string.blank is used when
                            // penData or the context is null, so fromResource always receives a
                            // resource id.
                            context?.let { ctx ->
                                resolveInsulinTypeRes(ctx, it.insulinType)
                            } ?: R.string.blank
                        } ?: R.string.blank)
                    channel.navigate(
                        PenSettingsActions.InsulinTypeAction(
                            insulinBrand,
                            insulinType,
                            penInfo,
                            penData?.serialNumber
                        )
                    )
                }
            ),
            SettingsItem(
                title = getString(R.string.novo_insulinPenSettings_color),
                content = penColorString,
                onClick = {
                    this@loadSettingsItems.findNavController().navigate(
                        PenSettingsActions.PenColorAction(
                            penData?.model,
                            penData?.let {
                                // The color resource is also resolved at click time, with the same
                                // R.string.blank fallback when penData or the context is null.
                                context?.let { ctx ->
                                    resolveInsulinTypeRes(ctx, it.color)
                                }
                            } ?: R.string.blank,
                            penData?.serialNumber,
                            penColors
                        )
                    )
                }
            ),
            SettingsItem(
                title = getString(R.string.novo_insulinPenSettings_help),
                contentVisibility = View.GONE,
                onClick = { this@loadSettingsItems.findNavController().navigate(PenSettingsActions.HelpAction(penData?.serialNumber)) }
            ),
            SettingsItem(
                title = getString(R.string.novo_insulinPenSettings_about),
                contentVisibility = View.GONE,
                onClick = {
                    this@loadSettingsItems.findNavController().navigate(
                        PenSettingsActions.AboutAction(
                            penData?.model,
                            penData?.serialNumber,
                            penData?.manufacturer,
                            penData?.firmwareVersion,
                            penData?.hardwareVersion
                        )
                    )
                }
            )
        )
    }
}
