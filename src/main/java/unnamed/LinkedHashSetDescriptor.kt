/*
 * Serial descriptor for LinkedHashSet, reporting the kotlin.collections.LinkedHashSet serial name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class LinkedHashSetDescriptor(elementDesc: SerialDescriptor): h62(elementDesc) {
    override fun a(): String = "kotlin.collections.LinkedHashSet"
}
