/*
 * Converts UIMessagePart.Text to and from a required text string at index 0 and an optional,
 * nullable metadata JSON object at index 1. The descriptor, childSerializers and the indices used
 * when reading and writing must keep this order. Deserialize collects elements in any order, notes
 * each one in a bit mask and rejects input without text. Serialize writes text, then metadata.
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

object UIMessagePartTextSerializer : GeneratedSerializer<UIMessagePart.Text> {
    /**
     * The serial name is "text". With metadata optional, input that omits it decodes with metadata
     * set to null.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("text") {
        element("text", String.serializer().descriptor)
        element("metadata", JsonObject.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Listed in descriptor order: a string, then a nullable JSON object.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), JsonObject.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): UIMessagePart.Text {
        // Bit mask of the elements present in the input
        var seen = 0
        var text: String? = null
        var metadata: JsonObject? = null

        decoder.beginStructure(descriptor).run {
            // Reads until DECODE_DONE. Indices other than 0 and 1 throw UnknownFieldException, and
            // a second text value replaces the first.
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        text = decodeStringElement(descriptor, 0)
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

        // Bit 1 is text. Input holding only metadata gives seen = 2, and 2 and 1 = 0, so this
        // throws a missing-field error naming text.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        // text!! cannot fail, because the mask check guarantees text was assigned.
        return UIMessagePart.Text(text = text!!, metadata = metadata)
    }

    override fun serialize(encoder: Encoder, value: UIMessagePart.Text) {
        encoder.beginStructure(descriptor).let {
            when (value) {
                else -> {
                    it.encodeStringElement(descriptor, 0, value.text)
                }
            }
            // metadata is passed to the nullable path even when it is null.
            it.encodeNullableSerializableElement(descriptor, 1, JsonObject.serializer(), value.metadata)
            it.endStructure(descriptor)
        }
    }
}
