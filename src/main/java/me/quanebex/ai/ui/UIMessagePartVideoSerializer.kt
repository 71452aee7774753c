/*
 * Serializes a video UI message part, a required url string plus optional JSON metadata, under the
 * serial name "video". The init block fixes url at index 0 and metadata at index 1, and
 * deserialize's cases and childSerializers follow that numbering. Decoding records presence bits,
 * then calls the Video constructor taking a SerializationConstructorMarker; encoding delegates to
 * write$Self$ai.
 */
@file:OptIn(InternalSerializationApi::class)

package me.quanebex.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.json.JsonObject

object `UIMessagePart$Video$$serializer` : GeneratedSerializer<UIMessagePart.Video> {
    public override val descriptor: SerialDescriptor

    init {
        val serialDescriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("video", this, 2)
        serialDescriptor.addElement("url", false)
        serialDescriptor.addElement("metadata", true)
        descriptor = serialDescriptor
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            JsonObject.serializer().nullable
        )
    }

    public override fun deserialize(decoder: Decoder): UIMessagePart.Video {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var decoding = true
        // bit mask of the elements present in the input
        var seenElements = 0
        // Both stay null until decoded, so an input lacking url reaches the constructor with a
        // null url and bit 1 clear.
        var url: String? = null
        var metadata: JsonObject? = null
        while (true) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    decoding = false
                }

                0 -> {
                    url = compositeDecoder.decodeStringElement(descriptor, 0)
                    // Mask values: url gives 1 and metadata gives 2, so input with both keys
                    // yields 3 and input with url alone yields 1.
                    seenElements = seenElements or 1
                }

                1 -> {
                    // Nullable decoding allows "metadata": null and still sets bit 2, separating
                    // an explicit null from an absent key.
                    metadata = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        JsonObject.serializer(),
                        metadata
                    )
                    seenElements = seenElements or 2
                }

                else -> {
                    // Any index other than -1, 0 or 1 aborts decoding.
                    throw UnknownFieldException(index)
                }
            }
            if (!decoding) {
                break
            }
        }
        compositeDecoder.endStructure(descriptor)
        return UIMessagePart.Video(seenElements, url, metadata, null as SerializationConstructorMarker?)
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.Video) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // The class writes its own elements using this descriptor, between the structure's opening
        // and closing.
        UIMessagePart.Video.`write$Self$ai`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
