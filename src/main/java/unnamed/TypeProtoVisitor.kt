/*
 * Callback taking a k23 proto with an optional descriptor, type table and deserializer; NO_OP
 * ignores all of them.
 */
package unnamed

interface TypeProtoVisitor {
    companion object {
        // Does nothing with the given proto.
        val NO_OP = object : TypeProtoVisitor {
            override fun visit(proto: k23, descriptor: di0?, typeTable: m54, typeDeserializer: y34) {}
        }
    }

    fun visit(proto: k23, descriptor: di0?, typeTable: m54, typeDeserializer: y34)
}
