/*
 * The user picks a unit with radio buttons, which push it into a subject. Validity turns true with
 * the first pick, and saving writes the latest pick into the injected unit value and answers
 * whether there was one.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.settings.SettingItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Choosing the glucose unit (mg/dL or mmol/L) while none is fixed yet: valid once one is picked,
 * saving stores it as the glucose unit.
 */
class UnitOfMeasurementSelectionFragment : SettingItem.SettingFragment() {

    var unitValue: MutableValue<GlucoseUnit>? = null
    /**
     * Keeps only the latest pick, so changing the selection twice saves the second unit; it stays
     * empty until a button is checked.
     */
    private val chosen: BehaviorSubject<GlucoseUnit> = BehaviorSubject.create()

    override fun injectDependencies(appComponent: AppComponent) {
        analytics = appComponent.analyticsProvider.get()
        unitValue = appComponent.unitValueProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_unit_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Other ids, such as -1 from a cleared group, emit nothing, so the previous pick stays.
        view.findViewById<RadioGroup>(R.id.unitSelection).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.unitMgPerDeciliter -> chosen.onNext(GlucoseUnit.MG_PER_DECILITER)
                R.id.unitMmolPerLiter -> chosen.onNext(GlucoseUnit.MMOL_PER_LITER)
            }
        }
    }

    /**
     * False at once, then true for each pick; it never returns to false.
     */
    override fun observeValidity(): Observable<Boolean> = chosen.map { true }.startWith(false)

    /**
     * Runs when subscribed, so it reads the pick at that moment. With no pick it stores nothing
     * and answers false.
     */
    override fun observeSave(): Observable<Boolean> = Observable.fromCallable {
        val unit = chosen.value
        if (unit != null) {
            unitValue?.set(unit)
        }
        unit != null
    }
}
