package unnamed

import android.view.View

/** A view group and the list of views collected from it for accessibility. */
class AccessibilityHost(val view: View, val host: List<View>)
