package unnamed

import com.torvodor.app.ui.settings.UnitOfMeasurementFragment
import java.util.concurrent.Callable

/**
 * Kind 8: confirming the unit screen stores the unit it shows (the given unit, else the one
 * already stored) as the glucose unit. Answers whether a unit was stored.
 */
class UnitSaveSource(private val kind: Int, private val fragment: UnitOfMeasurementFragment) : Callable<Boolean> {
    override fun call(): Boolean {
        val shown = fragment.unit ?: if (fragment.unitProvider.isSet()) fragment.unitProvider.get() else null
        if (shown == null) {
            return false
        }
        fragment.unitProvider.set(shown)
        Logger2.info("Unit of measurement confirmed: %s", shown)
        return true
    }
}
