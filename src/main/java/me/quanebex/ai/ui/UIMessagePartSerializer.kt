@file:OptIn(InternalSerializationApi::class)

package me.quanebex.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Reads and writes any [UIMessagePart] as a JSON object whose "type" names the kind ("text",
 * "tool_call" ...), the form the plugin's sealed serializer gives.
 *
 * The plugin's sealed serializer reads every kind's descriptor when it is built, and the Tool
 * part's descriptor holds this serializer (tool output is a list of parts), so building both at
 * once would meet a half-built descriptor. Here the sealed serializer is built on first use, and
 * [descriptor] names no kinds.
 */
object UIMessagePartSerializer : KSerializer<UIMessagePart> {
    private val sealed: SealedClassSerializer<UIMessagePart> by lazy {
        SealedClassSerializer(
            "me.quanebex.ai.ui.UIMessagePart",
            UIMessagePart::class,
            arrayOf(
                UIMessagePart.Text::class,
                UIMessagePart.Image::class,
                UIMessagePart.Audio::class,
                UIMessagePart.Video::class,
                UIMessagePart.Document::class,
                UIMessagePart.Reasoning::class,
                UIMessagePart.Tool::class,
                UIMessagePart.ToolCall::class,
                UIMessagePart.ToolResult::class,
            ),
            arrayOf(
                UIMessagePartTextSerializer,
                UIMessagePartImageSerializer,
                UIMessagePartAudioSerializer,
                UIMessagePart.Video.serializer(),
                UIMessagePartDocumentSerializer,
                UIMessagePartReasoningSerializer,
                UIMessagePartToolSerializer,
                UIMessagePart.ToolCall.serializer(),
                UIMessagePart.ToolResult.serializer(),
            ),
        )
    }

    override val descriptor: SerialDescriptor =
        buildSerialDescriptor("me.quanebex.ai.ui.UIMessagePart", PolymorphicKind.SEALED) {
            element("type", String.serializer().descriptor)
            element(
                "value",
                buildSerialDescriptor("kotlinx.serialization.Sealed<UIMessagePart>", SerialKind.CONTEXTUAL)
            )
        }

    // Handing the sealed serializer to the encoder, rather than calling it, lets Json write the
    // "type" key into the part's own object.
    override fun serialize(encoder: Encoder, value: UIMessagePart) {
        encoder.encodeSerializableValue(sealed, value)
    }

    override fun deserialize(decoder: Decoder): UIMessagePart = decoder.decodeSerializableValue(sealed)
}
