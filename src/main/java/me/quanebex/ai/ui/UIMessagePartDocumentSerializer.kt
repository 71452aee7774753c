/*
 * Converts UIMessagePart.Document to and from four indexed elements: url and fileName, which are
 * required, and mime and metadata, which are optional. Deserialize sets one bit per element it
 * reads (1, 2, 4 and 8 in index order) and checks the mask before building the object. Because
 * mime is optional and non-nullable, the mask decides which constructor call is made: an absent
 * mime is left to the constructor's default. Serialize always writes all three strings and then
 * metadata, in descriptor order.
 */
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package me.quanebex.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonObject

object UIMessagePartDocumentSerializer : GeneratedSerializer<UIMessagePart.Document> {
    /**
     * The optional flags on mime and metadata are what let the decoder accept input without them.
     * The element order fixes the indices that the other methods use.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("document") {
        element("url", String.serializer().descriptor)
        element("fileName", String.serializer().descriptor)
        element("mime", String.serializer().descriptor, isOptional = true)
        element("metadata", JsonObject.serializer().nullable.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index for index, these match the descriptor; mime is non-null, and only metadata is
        // nullable.
        return arrayOf(String.serializer(), String.serializer(), String.serializer(), JsonObject.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): UIMessagePart.Document {
        // Bit mask of the elements present in the input
        var seen = 0
        var url: String? = null
        var fileName: String? = null
        var mime: String? = null
        var metadata: JsonObject? = null

        decoder.beginStructure(descriptor).run {
            loop@ while (true) {
                // Elements may come in any order. An index outside 0..3 throws
                // UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        url = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        fileName = decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        mime = decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        metadata = decodeNullableSerializableElement(descriptor, 3, JsonObject.serializer(), metadata)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
        }

        // Mask 3 means url and fileName. For input with url and mime but no fileName, seen is 1 or
        // 4 = 5 and 5 and 3 = 1, so this throws and names fileName as missing.
        if ((seen and 3) != 3) throwMissingFieldException(seen, 3, descriptor)
        // A missing mime keeps the class default
        return if ((seen and 4) != 0) {
            // mime!! is safe here because bit 4 is set only after mime has been assigned.
            UIMessagePart.Document(url = url!!, fileName = fileName!!, mime = mime!!, metadata = metadata)
        } else {
            UIMessagePart.Document(url = url!!, fileName = fileName!!, metadata = metadata)
        }
    }

    override fun serialize(encoder: Encoder, value: UIMessagePart.Document) {
        encoder.beginStructure(descriptor).let {
            when (value) {
                else -> {
                    it.encodeStringElement(descriptor, 0, value.url)
                    it.encodeStringElement(descriptor, 1, value.fileName)
                    // mime is written even when it equals the constructor default, so encoded
                    // output always carries all three strings.
                    it.encodeStringElement(descriptor, 2, value.mime)
                }
            }
            // metadata goes through the nullable path, so a null value is handed to the encoder
            // too.
            it.encodeNullableSerializableElement(descriptor, 3, JsonObject.serializer(), value.metadata)
            it.endStructure(descriptor)
        }
    }
}
