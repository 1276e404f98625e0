package com.torvodor.app.ui.help

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent
import unnamed.Logger2

/**
 * The paged tutorial on automatic glucose readings: its next button (ClickActionListener 7) moves
 * the pager one page on, its back button (ClickHandler 5) leaves.
 */
class AutomaticGlucoseTutorialActivity : BaseActivity() {
    /** The tutorial's pages. */
    abstract class PageAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        fun getPageCount(): Int = itemCount
    }

    @JvmField
    var pager: ViewPager2? = null

    @JvmField
    var adapter: PageAdapter<*>? = null

    /** Set once the last page was shown. */
    @JvmField
    var lastPageReached = false

    /** Logs the pager's position with the step that reads it. */
    fun logPage(step: String) {
        Logger2.debug("%s: page %s of %s", step, pager?.currentItem, adapter?.getPageCount())
    }

    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent) {
    }

    companion object {
        const val INITIAL_PAGE = 0
        const val REQUEST_CODE = 2103
    }
}
