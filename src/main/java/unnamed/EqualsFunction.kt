/*
 * Two-argument function object returning p1 == p2, so two nulls compare equal.
 */
package unnamed

import kotlin.jvm.internal.Lambda

object EqualsFunction : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    public override fun invoke(p1: Any?, p2: Any?): Any? {
        return (p1 == p2)
    }
}
