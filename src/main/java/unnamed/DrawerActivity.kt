package unnamed

import com.freestylelibre.app.es.R

/**
 * A main screen of the navigation (ContentActivity) that names its layout layoutResId and its
 * screen screenType, and fills its own fields in inject (BaseActivity's applyTheme hook under the
 * name it uses).
 */
abstract class DrawerActivity : ContentActivity() {
    abstract val layoutResId: Int

    abstract val screenType: ScreenType

    override val layoutId: Int
        get() = layoutResId

    override val screenId: ScreenId
        get() = screenType

    override fun applyTheme(component: AppComponent?) {
        inject(component)
    }

    open fun inject(component: AppComponent?) {
    }

    /** The icon of the toolbar's navigation button on a main screen. */
    fun getNavigationIconRes(): Int = R.drawable.ic_navigation_home
}
