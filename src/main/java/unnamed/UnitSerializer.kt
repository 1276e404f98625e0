/*
 * Serializes Unit by delegating descriptor, encoding and decoding to the built-in Unit serializer;
 * deserialize discards the decoded value, which loses nothing since Unit has a single instance.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UnitSerializer : KSerializer<Unit> {

    private val innerSerializer = Unit.serializer()

    override val descriptor: SerialDescriptor
        get() = innerSerializer.descriptor

    override fun deserialize(decoder: Decoder): Unit {
        innerSerializer.deserialize(decoder)
    }

    override fun serialize(encoder: Encoder, value: Unit) {
        innerSerializer.serialize(encoder, value)
    }
}
