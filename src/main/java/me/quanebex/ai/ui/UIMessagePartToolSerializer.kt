/*
 * Converts UIMessagePart.Tool to and from six indexed elements: three required strings
 * (toolCallId, toolName and input), an optional output list of nested UIMessagePart values, an
 * optional ToolApprovalState and optional nullable metadata. Deserialize records each element in a
 * bit mask (1, 2, 4, 8, 0x10 and 0x20), requires the three strings, builds the tool with
 * constructor defaults and then copies in output and approvalState only if they were read.
 * Serialize is the mirror image: it leaves out output when it is empty, approvalState when it is
 * Auto and metadata when it is null, so on decode those fields fall back to the constructor.
 */
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package me.quanebex.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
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

object UIMessagePartToolSerializer: GeneratedSerializer<UIMessagePart.Tool> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("tool") {
        element("toolCallId", String.serializer().descriptor)
        element("toolName", String.serializer().descriptor)
        element("input", String.serializer().descriptor)
        // Output is a list of UIMessagePart decoded with that type's own serializer, so each
        // nested part is handled by whatever serializer UIMessagePart chooses for it.
        element("output", ListSerializer(UIMessagePart.serializer()).descriptor, isOptional = true)
        element("approvalState", ToolApprovalState.serializer().descriptor, isOptional = true)
        element("metadata", JsonObject.serializer().nullable.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order must match the descriptor, because the decoder looks up element serializers by
        // index.
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            ListSerializer(UIMessagePart.serializer()),
            ToolApprovalState.serializer(),
            JsonObject.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): UIMessagePart.Tool {
        // This shadows the parameter, so every read below goes through the composite decoder that
        // has been opened for this structure.
        val decoder = decoder.beginStructure(descriptor)
        // Bit mask of the elements present in the input
        var seen = 0
        var toolCallId: String? = null
        var toolName: String? = null
        var input: String? = null
        var output: List<UIMessagePart>? = null
        var approvalState: ToolApprovalState? = null
        var metadata: JsonObject? = null

        loop@ while (true) {
            when (val index = decoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    toolCallId = decoder.decodeStringElement(descriptor, index)
                    seen = seen or 1
                }
                1 -> {
                    toolName = decoder.decodeStringElement(descriptor, index)
                    seen = seen or 2
                }
                2 -> {
                    input = decoder.decodeStringElement(descriptor, index)
                    seen = seen or 4
                }
                3 -> {
                    output = decoder.decodeSerializableElement(descriptor, index, ListSerializer(UIMessagePart.serializer()), output)
                    seen = seen or 8
                }
                4 -> {
                    approvalState = decoder.decodeSerializableElement(descriptor, index, ToolApprovalState.serializer(), approvalState)
                    seen = seen or 0x10
                }
                5 -> {
                    metadata = decoder.decodeNullableSerializableElement(descriptor, index, JsonObject.serializer(), metadata)
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        decoder.endStructure(descriptor)

        // Mask 7 covers toolCallId, toolName and input. For input with toolCallId and output only,
        // seen = 1 or 8 = 9, and 9 and 7 = 1, so this throws and names toolName and input as
        // missing.
        if ((seen and 7) != 7) throwMissingFieldException(seen, 7, descriptor)
        // Missing optional elements keep the class defaults
        var tool = UIMessagePart.Tool(
            toolCallId = toolCallId!!,
            toolName = toolName!!,
            input = input!!,
            metadata = metadata
        )
        // The default is replaced only when bit 8 was set, and that same bit guarantees output!!
        // is non-null.
        if ((seen and 8) != 0) tool = tool.copy(output = output!!)
        // Likewise, bit 0x10 is set only after approvalState has been assigned.
        if ((seen and 0x10) != 0) tool = tool.copy(approvalState = approvalState!!)
        return tool
    }

    override fun serialize(encoder: Encoder, value: UIMessagePart.Tool) {
        val encoder = encoder.beginStructure(descriptor)
        encoder.encodeStringElement(descriptor, 0, value.toolCallId)
        encoder.encodeStringElement(descriptor, 1, value.toolName)
        encoder.encodeStringElement(descriptor, 2, value.input)
        // An empty list is not written, so decoding that output leaves bit 8 unset and the
        // constructor default is used.
        if (value.output.isNotEmpty()) encoder.encodeSerializableElement(descriptor, 3, ListSerializer(UIMessagePart.serializer()), value.output)
        // Auto is omitted, so decoding that output leaves bit 0x10 unset and the constructor
        // default applies.
        if (value.approvalState != ToolApprovalState.Auto) encoder.encodeSerializableElement(descriptor, 4, ToolApprovalState.serializer(), value.approvalState)
        // Null metadata is not written, so on decode bit 0x20 stays unset and metadata stays null.
        if (value.metadata != null) encoder.encodeNullableSerializableElement(descriptor, 5, JsonObject.serializer(), value.metadata)
        encoder.endStructure(descriptor)
    }
}
