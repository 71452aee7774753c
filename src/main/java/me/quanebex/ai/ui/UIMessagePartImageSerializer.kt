/*
 * Converts UIMessagePart.Image to and from a required url string at index 0 and an optional,
 * nullable metadata JSON object at index 1. The descriptor, childSerializers and the indices in
 * both directions must agree on this order. Deserialize reads elements in any order, records them
 * in a bit mask, rejects input without a url and then builds the image. Serialize writes url, then
 * metadata.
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

object UIMessagePartImageSerializer : GeneratedSerializer<UIMessagePart.Image> {
    /**
     * Because metadata is marked optional, input may omit it and the field then stays null. The
     * serial name is "image".
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("image") {
        element("url", String.serializer().descriptor)
        element("metadata", JsonObject.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Order and nullability follow the descriptor: a non-null string, then a nullable JSON object.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), JsonObject.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): UIMessagePart.Image {
        // Bit mask of the elements present in the input
        var seen = 0
        var url: String? = null
        var metadata: JsonObject? = null

        decoder.beginStructure(descriptor).run {
            // The loop ends on DECODE_DONE. Unexpected indices throw UnknownFieldException, and a
            // repeated url replaces the earlier value.
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        url = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        metadata = decodeNullableSerializableElement(descriptor, 1, JsonObject.serializer(), metadata)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
        }

        // Bit 1 is url. For input with only metadata, seen is 2 and 2 and 1 is 0, so this throws a
        // missing-field error for url.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        // url!! holds, since the mask check above guarantees url was assigned.
        return UIMessagePart.Image(url = url!!, metadata = metadata)
    }

    override fun serialize(encoder: Encoder, value: UIMessagePart.Image) {
        encoder.beginStructure(descriptor).let {
            when (value) {
                else -> {
                    it.encodeStringElement(descriptor, 0, value.url)
                }
            }
            // metadata is encoded through the nullable path whether or not it is null.
            it.encodeNullableSerializableElement(descriptor, 1, JsonObject.serializer(), value.metadata)
            it.endStructure(descriptor)
        }
    }
}
