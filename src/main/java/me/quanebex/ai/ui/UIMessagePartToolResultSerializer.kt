/*
 * Encodes and decodes a tool-result UI message part under the serial name "tool_result", keeping
 * call id and tool name as strings and content and arguments as raw JSON trees. The element order
 * declared in init is the index scheme used by the decode loop, by childSerializers and by
 * write$Self$ai. Decoding fills nullable locals, builds a presence mask, and hands both to the
 * ToolResult constructor taking a SerializationConstructorMarker.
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object `UIMessagePart$ToolResult$$serializer` : GeneratedSerializer<UIMessagePart.ToolResult> {
    public override val descriptor: SerialDescriptor

    init {
        val serialDescriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("tool_result", this, 5)
        serialDescriptor.addElement("toolCallId", false)
        serialDescriptor.addElement("toolName", false)
        serialDescriptor.addElement("content", false)
        serialDescriptor.addElement("arguments", false)
        serialDescriptor.addElement("metadata", true)
        descriptor = serialDescriptor
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // Entries line up with the element indices from init; unlike the tool-call serializer,
        // every entry is built directly rather than read from a cached array.
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer(),
            JsonElement.serializer(),
            JsonElement.serializer(),
            JsonObject.serializer().nullable
        )
    }

    public override fun deserialize(decoder: Decoder): UIMessagePart.ToolResult {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var decoding: Boolean = true
        // bit mask of the elements present in the input
        var seenElements: Int = 0
        // A local whose key never appears is passed to the constructor as null.
        var toolCallId: String? = null
        var toolName: String? = null
        var content: JsonElement? = null
        var arguments: JsonElement? = null
        var metadata: JsonObject? = null
        while (true) {
            val index: Int = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    decoding = false
                }

                0 -> {
                    toolCallId = compositeDecoder.decodeStringElement(descriptor, 0)
                    // The mask uses bit 2^n for index n; for example toolCallId, toolName, content
                    // and arguments without metadata give 1 | 2 | 4 | 8 = 15.
                    seenElements = seenElements or 1
                }

                1 -> {
                    toolName = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenElements = seenElements or 2
                }

                2 -> {
                    // JsonElement accepts any JSON value here, so content may be an object, array,
                    // primitive or JSON null.
                    content = compositeDecoder.decodeSerializableElement(descriptor, 2, JsonElement.serializer(), content)
                    seenElements = seenElements or 4
                }

                3 -> {
                    arguments = compositeDecoder.decodeSerializableElement(descriptor, 3, JsonElement.serializer(), arguments)
                    seenElements = seenElements or 8
                }

                4 -> {
                    metadata = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, JsonObject.serializer(), metadata)
                    seenElements = seenElements or 16
                }

                else -> {
                    // Reached for any index besides -1 and 0 to 4.
                    throw UnknownFieldException(index)
                }
            }
            if (!decoding) {
                break
            }
        }
        // Closes the structure once decodeElementIndex has reported -1.
        compositeDecoder.endStructure(descriptor)
        return UIMessagePart.ToolResult(seenElements, toolCallId, toolName, content, arguments, metadata, null as SerializationConstructorMarker?)
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.ToolResult) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Element output is delegated to the class so that encoding uses the same descriptor
        // indices as decoding.
        UIMessagePart.ToolResult.`write$Self$ai`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
