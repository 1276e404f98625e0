package com.torvodor.app.ui.widget.mpchart.datadecorators

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.BalloonReferenceView

/**
 * A layer over a chart that shows one balloon next to the chart value it refers to; a tap on the
 * layer outside the balloon closes it.
 */
class NoteBalloonFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var referenceView: BalloonReferenceView? = null
        private set

    init {
        setOnClickListener { setReferenceView(null) }
        isClickable = false
    }

    /** Shows the balloon, replacing the one shown; null removes it. */
    fun setReferenceView(view: BalloonReferenceView?) {
        removeAllViews()
        referenceView = view
        isClickable = view != null
        if (view != null) {
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val view = referenceView ?: return
        val location = IntArray(2)
        getLocationOnScreen(location)
        // Centered above the value, kept inside the frame
        val x = (view.anchorX() - location[0] - view.measuredWidth / 2f).toInt()
            .coerceIn(0, maxOf(0, width - view.measuredWidth))
        var y = (view.anchorY() - location[1] - view.measuredHeight - 12 * resources.displayMetrics.density).toInt()
        if (y < 0) {
            y = (view.anchorY() - location[1] + 12 * resources.displayMetrics.density).toInt()
        }
        y = y.coerceIn(0, maxOf(0, height - view.measuredHeight))
        view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
    }
}
