package unnamed

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvodor.app.core.App
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.ui.insulinpens.agreements.IPAgreementFragment
import com.torvodor.app.ui.insulinpens.penlist.settings.insulin.IPSettingsInsulinFragment
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pen data-sharing consent was answered in the consent flow (the pen list screen opened for
 * it after sign-in or the agreements): the app goes on to its start screen.
 */
class IPAgreementConsentCompletion(
    private val fragment: IPAgreementFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = fragment.activity ?: return
        val intent = App.appComponent.startIntentProvider.get()
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        CoroutineLauncher.startActivity(intent, activity)
        activity.finish()
    }
}

/**
 * Sets up the views of a pen's insulin screen: the insulin types and the brands of the type picked
 * (each list folds open under its header), the save button (enabled once both are picked) and the
 * cancel button.
 */
class InsulinSelectionSetupTask(
    private val fragment: IPSettingsInsulinFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val binding = fragment.binding
        val context = binding.root.context
        fragment.typeRecycler = binding.insulinTypeList
        fragment.brandRecycler = binding.insulinBrandList
        fragment.typeExpandable = binding.insulinTypeExpandable
        fragment.brandExpandable = binding.insulinBrandExpandable
        fragment.typeArrow = binding.insulinTypeArrow
        fragment.brandArrow = binding.insulinBrandArrow
        fragment.progressBar = binding.insulinProgress
        fragment.positiveButton = binding.insulinSave
        fragment.negativeButton = binding.insulinCancel

        val brandAdapter = InsulinBrandAdapter { brand ->
            fragment.insulinBrand = brand
            fragment.positiveButton?.isEnabled = fragment.insulinType != null
        }
        val typeAdapter = InsulinTypeAdapter { type ->
            if (type != fragment.insulinType) {
                fragment.insulinType = type
                fragment.insulinBrand = null
                brandAdapter.setBrands(InsulinBrand.forType(context, type))
            }
            fragment.positiveButton?.isEnabled = fragment.insulinBrand != null
        }
        binding.insulinTypeList.layoutManager = LinearLayoutManager(context)
        binding.insulinTypeList.adapter = typeAdapter
        binding.insulinBrandList.layoutManager = LinearLayoutManager(context)
        binding.insulinBrandList.adapter = brandAdapter

        val types = fragment.insulinTypeList?.types.orEmpty()
        // The insulin set up so far is picked in the lists (the brand by its name).
        val currentType = types.firstOrNull { it.nameRes == fragment.insulinType?.nameRes }
        fragment.insulinType = currentType
        typeAdapter.setTypes(types, currentType)
        val brands = InsulinBrand.forType(context, currentType)
        val currentBrand = if (currentType == null) null else brands.firstOrNull { it.name == fragment.insulinBrand?.name }
        fragment.insulinBrand = currentBrand
        brandAdapter.setBrands(brands)
        brandAdapter.setSelected(currentBrand)

        fragment.recyclerViewRapidActing = binding.insulinTypeList
        fragment.arrowRapidActing = fragment.typeArrow
        fragment.recyclerViewLongActing = binding.insulinBrandList
        fragment.arrowLongActing = fragment.brandArrow
        fragment.typeExpandable?.setOnClickListener(ClickActionListener(10, fragment))
        fragment.brandExpandable?.setOnClickListener(ClickHandler(8, fragment))
        fragment.positiveButton?.isEnabled = currentType != null && currentBrand != null
        fragment.positiveButton?.setOnClickListener { fragment.saveClicked(it) }
        fragment.negativeButton?.setOnClickListener {
            if (!fragment.findNavController().navigateUp()) {
                fragment.activity?.finish()
            }
        }
        fragment.progressBar?.isVisible = false
    }
}

/** Stores the insulin picked on a pen's insulin screen for the pen (on IO); false when it could not. */
class InsulinSaveTask(
    private val fragment: IPSettingsInsulinFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val typeName = fragment.insulinType?.getDisplayName(fragment.context)
        return storeInsulin(fragment.serialNumber, typeName, fragment.insulinType?.code, fragment.insulinBrand?.name)
    }
}

/**
 * Stores the insulin given (the type as shown and the brand name) for the pen of a pen's insulin
 * screen (on IO); false when it could not. [log] tells whether the change is logged.
 */
class PenInsulinUpdateTask(
    private val fragment: IPSettingsInsulinFragment,
    private val insulinTypeName: String?,
    private val insulinBrandName: String?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val log: Boolean
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val saved = storeInsulin(fragment.serialNumber, insulinTypeName, fragment.insulinType?.code, insulinBrandName)
        if (log) {
            Logger2.info("Insulin of pen %s set to %s / %s: %s", fragment.serialNumber, insulinTypeName, insulinBrandName, saved)
        }
        return saved
    }
}

/** Stores the insulin of the pen of the serial number in the pen store (on IO). */
internal suspend fun storeInsulin(serialNumber: String?, typeName: String?, typeCode: Int?, brandName: String?): Boolean =
    withContext(Dispatchers.IO) {
        try {
            App.dataStore?.updateInsulin(serialNumber, typeName, typeCode ?: PenDoseEntity.INSULIN_UNKNOWN, brandName) ?: false
        } catch (e: Exception) {
            Logger2.error(e, "Could not store the insulin of pen %s", serialNumber)
            false
        }
    }

/**
 * Stores the pen being set up with what the user picked (its name and colour, its insulin) and the
 * doses it reported, writes their logbook notes, then runs [onStored].
 */
class StorePenSelectionCoroutine(
    private val fragment: IPInsulinBrandSelectionFragment,
    private val onStored: (suspend () -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val results = fragment.scanResults ?: return
        val context = fragment.requireContext()
        val pen = fragment.penInfo
        val color = pen?.color?.let { context.getString(it.nameRes) } ?: results.penData.color
        val stored = withContext(Dispatchers.IO) {
            try {
                App.dataStore?.savePen(
                    results.penData,
                    results.doses,
                    pen?.series,
                    color,
                    fragment.insulinType?.getDisplayName(context),
                    fragment.insulinType?.code ?: PenDoseEntity.INSULIN_UNKNOWN,
                    fragment.insulinBrand?.name
                )
                App.dataStore?.createNotes()
                true
            } catch (e: Exception) {
                Logger2.error(e, "Could not store pen %s", results.penData.serialNumber)
                false
            }
        }
        if (stored) {
            onStored?.invoke()
        }
    }
}

/** A pen was set up: the app now has an activated pen (the pen benefits screen reads it). */
class ConsentCallbackCoroutine(
    private val fragment: IPInsulinBrandSelectionFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppPreferences.setHasActivatedPen(fragment.context, true)
        Logger2.info("Pen set up; has_activated_pen set")
    }
}

/** What the user is still to answer. */
enum class PendingConsentType {
    NONE,
    PEN
}

/** The edit flows of the pen list screen (TokenProvider.getEditFlow; stored as value - 1). */
object EditFlow {
    const val NONE = 1
    const val NOTES_EVENTS = 2
    const val PEN_SELECTION = 3
    const val PEN_SETTINGS = 4
}

object ViewHelpers {
    /** Dismisses the dialog if it is showing (DialogUtils.dismissSafely). */
    @JvmStatic
    fun dismissSafely(dialog: android.app.Dialog?) = DialogUtils.dismissSafely(dialog)

    /**
     * Runs the handler for each click the source reports while the owner is alive; a click is
     * handled once (the source is cleared after it).
     */
    @JvmStatic
    fun bindClick(
        clicks: androidx.lifecycle.MutableLiveData<View?>,
        owner: androidx.lifecycle.LifecycleOwner,
        handler: (View) -> Unit
    ) {
        clicks.observe(owner) { view ->
            if (view != null) {
                clicks.value = null
                handler(view)
            }
        }
    }
}

/**
 * Starts the intent from the activity, telling the started screen who started it and how
 * ([kind], see CoroutineLauncher.addLaunchExtras).
 */
fun android.content.Intent.startFrom(activity: android.app.Activity, kind: Int) {
    CoroutineLauncher.startActivity(CoroutineLauncher.addLaunchExtras(this, kind, activity.localClassName, -1), activity)
}
