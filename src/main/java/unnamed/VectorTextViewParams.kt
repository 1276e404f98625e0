/*
 * Holds optional drawable, padding, size and tint settings for a text view's compound drawables;
 * every field defaults to null, and each side takes a resource id or a Drawable.
 */
package unnamed

import android.graphics.drawable.Drawable

data class VectorTextViewParams(
    var drawableLeftRes: Int? = null,
    var drawableRightRes: Int? = null,
    var drawableBottomRes: Int? = null,
    var drawableTopRes: Int? = null,
    var drawableLeft: Drawable? = null,
    var drawableRight: Drawable? = null,
    var drawableBottom: Drawable? = null,
    var drawableTop: Drawable? = null,
    val compoundDrawablePadding: Int? = null,
    val iconSize: Int? = null,
    var compoundDrawablePaddingRes: Int? = null,
    var tintColorRes: Int? = null,
    var widthRes: Int? = null,
    var heightRes: Int? = null,
    var squareSizeRes: Int? = null
)
