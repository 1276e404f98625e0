package unnamed

import android.view.View
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

/**
 * A [ValueProperty] that reads and writes the width of the indicator's view.
 *
 * @param indicator the [WormDotsIndicator].
 */
class WidthProperty (@JvmField val indicator: WormDotsIndicator) : ValueProperty<View>() {
    /**
     * Getter for the view width of the indicator.
     *
     * @param indicator   the animated object (not used).
     * @return            the view width.
     */
    override fun getWidth(indicator: View): Float {
        // Reads B's layout width, not the passed view's; MATCH_PARENT and WRAP_CONTENT come back
        // negative.
        return this.indicator.B!!.layoutParams.width.toFloat()
    }

    /**
     * Setter for the view width of the indicator.
     *
     * @param width     the new width.
     * @param indicator the animated object (not used).
     */
    override fun setWidth(width: Float, indicator: View) {
        // The fraction is dropped, so 12.7 becomes 12.
        this.indicator.B!!.layoutParams.width = width.toInt()
        // Changing layoutParams alone does not re-measure the view.
        this.indicator.B!!.requestLayout()
    }
}
