package unnamed

import java.util.concurrent.Callable

/** Kind 5: confirming the trend explanation records that the user has seen it. */
class FragmentCallable(private val kind: Int, private val fragment: CoreTutorialFragment) : Callable<Boolean> {
    override fun call(): Boolean {
        fragment.featureFlag?.set(true)
        return true
    }
}
