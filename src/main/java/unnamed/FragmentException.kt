/*
 * Base runtime exception that carries the fragment it concerns.
 */
package unnamed

import androidx.fragment.app.Fragment

public abstract class FragmentException(
    public val fragment: Fragment,
    message: String?) : RuntimeException(message)
