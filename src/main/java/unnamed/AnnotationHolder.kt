/*
 * Wraps a Java annotation as a zq3 whose a() does nothing.
 */
package unnamed

import java.lang.annotation.Annotation

class AnnotationHolder(
    val annotation: Annotation
) : zq3 {
    override fun a() {}
}
