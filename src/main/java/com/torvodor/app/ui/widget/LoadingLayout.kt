/*
 * Wraps content children and switches between them and two overlays that the layout adds itself: a
 * centred spinner and an error panel with a retry button. setState sets each child's visibility by
 * identity. Every child other than the two overlays is treated as content.
 */
package com.torvodor.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.freestylelibre.app.es.R

/**
 * Holds content that is loaded: shows the content, a progress spinner while loading, or an error
 * text with a retry button.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class State {
        NORMAL,
        LOADING,
        ERROR
    }

    var state: State = State.NORMAL
        private set

    private val progress = ProgressBar(context)
    private val retryButton = Button(context).apply { setText(R.string.retry) }
    private val errorPanel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(TextView(context).apply {
            setText(R.string.chartLoadError)
            gravity = Gravity.CENTER
        })
        addView(retryButton)
    }
    private var overlaysAdded = false

    /**
     * Passing null clears the retry action.
     */
    fun setRetryAction(listener: OnClickListener?) {
        retryButton.setOnClickListener(listener)
    }

    fun setState(newState: State) {
        // The overlays are added on the first setState rather than at construction. That way they
        // come after any children inflated from XML, and in a FrameLayout later children draw on
        // top.
        if (!overlaysAdded) {
            addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(errorPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            overlaysAdded = true
        }
        state = newState
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Content stays VISIBLE while loading, so the spinner sits over it. On error the
            // content becomes INVISIBLE rather than GONE, so it keeps its size and the error panel
            // shows within that space.
            child.visibility = when (child) {
                progress -> if (newState == State.LOADING) View.VISIBLE else View.GONE
                errorPanel -> if (newState == State.ERROR) View.VISIBLE else View.GONE
                else -> if (newState == State.ERROR) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
