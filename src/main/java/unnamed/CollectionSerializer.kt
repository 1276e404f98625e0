/*
 * Gives subclasses serialization for collections. serialize writes the elements as one structure.
 * Reading decodes each element and passes it to insertElement, which subclasses implement along
 * with descriptor.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

/**
 * An abstract serializer for collections that writes and reads each element with [elementSerializer].
 */
abstract class CollectionSerializer<Element, Collection, Builder>(
    @JvmField val elementSerializer: KSerializer<Element>
) : AbstractCollectionSerializer<Element, Collection, Builder>() {

    abstract override val descriptor: SerialDescriptor


    override fun serialize(encoder: Encoder, value: Collection) {
        val size = value.collectionSize()
        val state = encoder.beginStructure(descriptor)
        val iterator = value.collectionIterator()
        // Takes exactly size elements from the iterator, indexed 0 to size-1, so collectionSize
        // must match the number of elements the iterator holds.
        for (index in 0 until size)
            state.encodeSerializableElement(descriptor, index, elementSerializer, iterator.next())
        state.endStructure(descriptor)
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean) {
        // Null is passed as the previous value, so each element is decoded fresh.
        insertElement(index, builder, decoder.decodeSerializableElement(descriptor, index, elementSerializer, null))
    }

    abstract fun insertElement(index: Int, builder: Builder, element: Element)

}
