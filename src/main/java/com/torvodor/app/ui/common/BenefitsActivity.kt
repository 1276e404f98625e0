package com.torvodor.app.ui.common

import android.os.Bundle
import android.view.View
import unnamed.AppComponent
import unnamed.BenefitsAdapter
import unnamed.BenefitsInfoItem
import unnamed.ContentActivity
import unnamed.ScreenId
import unnamed.ScreenType

/**
 * A screen telling what a feature brings: its layout (layoutId) holds a list of benefits (picture,
 * title, message) and the screen's buttons. The subclass finds its views (viewInitializer), takes
 * the list's adapter and binds its buttons.
 */
abstract class BenefitsActivity : ContentActivity() {

    /** The screen's layout and screen, under the names a benefits screen gives them. */
    abstract val layoutResId: Int

    abstract val screenType: ScreenType

    override val layoutId: Int
        get() = layoutResId

    override val screenId: ScreenId
        get() = screenType

    /** A view shown above the benefits; null for none. */
    abstract fun getHeaderView(): View?

    internal abstract fun getBenefits(): List<BenefitsInfoItem>

    /** Finds the screen's views once its layout is set. */
    abstract val viewInitializer: () -> Unit

    abstract fun setBenefitsAdapter(adapter: BenefitsAdapter)

    abstract fun bindViews()

    override fun applyTheme(component: AppComponent) {
        // A benefits screen reads only what BaseActivity injects for every screen.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        viewInitializer()
        setBenefitsAdapter(BenefitsAdapter(this, getBenefits(), getHeaderView()))
        bindViews()
    }
}
