package unnamed

/**
 * A main screen of the navigation (ContentActivity) that gives its layout and screen by methods
 * and fills its own fields in inject (BaseActivity's applyTheme hook under the name it uses).
 */
abstract class NavigationDrawerActivity : ContentActivity() {
    abstract fun getContentLayoutId(): Int

    abstract fun getScreen(): Screen

    override val layoutId: Int
        get() = getContentLayoutId()

    override val screenId: ScreenId
        get() = getScreen()

    override fun applyTheme(appComponent: AppComponent?) {
        inject(appComponent)
    }

    open fun inject(component: AppComponent?) {
    }
}

/** The main screens, under the name the logbook list uses. */
typealias Screen = ScreenId
