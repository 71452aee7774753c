/*
 * Converts a tool-call UI message part to and from any kotlinx.serialization format under the
 * serial name "tool_call". The descriptor built in init fixes five element indices, and
 * childSerializers, deserialize and write$Self$ai all depend on that order. Decoding gathers each
 * element into a nullable local and records which arrived in a bit mask, then passes values and
 * mask to the ToolCall constructor taking a SerializationConstructorMarker.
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

object `UIMessagePart$ToolCall$$serializer` : GeneratedSerializer<UIMessagePart.ToolCall> {
    public override val descriptor: SerialDescriptor

    init {
        // The count 5 must equal the number of addElement calls, and their order sets indices 0 to
        // 4, so inserting an element mid-list would shift every later case below and every
        // childSerializers entry; true marks approvalState and metadata as allowed to be absent.
        val serialDescriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("tool_call", this, 5)
        serialDescriptor.addElement("toolCallId", false)
        serialDescriptor.addElement("toolName", false)
        serialDescriptor.addElement("arguments", false)
        serialDescriptor.addElement("approvalState", true)
        serialDescriptor.addElement("metadata", true)
        descriptor = serialDescriptor
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // Slot 3 is resolved from the class's cached array, the same entry deserialize casts and
        // uses for approvalState.
        val cachedChildSerializers = UIMessagePart.ToolCall.`$childSerializers`
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            cachedChildSerializers[3].value as KSerializer<*>,
            JsonObject.serializer().nullable
        )
    }

    @Suppress("UNCHECKED_CAST")
    public override fun deserialize(decoder: Decoder): UIMessagePart.ToolCall {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val cachedChildSerializers = UIMessagePart.ToolCall.`$childSerializers`
        var decoding: Boolean = true
        // bit mask of the elements present in the input
        var seenElements: Int = 0
        var toolCallId: String? = null
        var toolName: String? = null
        var arguments: String? = null
        var approvalState: ToolApprovalState? = null
        var metadata: JsonObject? = null
        while (true) {
            // The value -1 signals that no elements remain; a repeated key lands on the same case
            // again, overwriting the local without changing the mask.
            val index: Int = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    decoding = false
                }

                0 -> {
                    toolCallId = compositeDecoder.decodeStringElement(descriptor, 0)
                    // Bit value 2^n marks element index n; input with only the three required keys
                    // ends with 1 | 2 | 4 = 7, leaving bits 8 and 16 clear.
                    seenElements = seenElements or 1
                }

                1 -> {
                    toolName = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenElements = seenElements or 2
                }

                2 -> {
                    arguments = compositeDecoder.decodeStringElement(descriptor, 2)
                    seenElements = seenElements or 4
                }

                3 -> {
                    approvalState = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        3,
                        cachedChildSerializers[3].value as KSerializer<ToolApprovalState>,
                        approvalState
                    )
                    seenElements = seenElements or 8
                }

                4 -> {
                    // The nullable variant lets an explicit null in the input give null metadata
                    // while still setting bit 16.
                    metadata = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        JsonObject.serializer(),
                        metadata
                    )
                    seenElements = seenElements or 16
                }

                else -> {
                    // Indices outside 0 to 4 stop decoding with an exception.
                    throw UnknownFieldException(index)
                }
            }
            if (!decoding) {
                break
            }
        }
        compositeDecoder.endStructure(descriptor)
        return UIMessagePart.ToolCall(
            seenElements,
            toolCallId,
            toolName,
            arguments,
            approvalState,
            metadata,
            null as SerializationConstructorMarker?
        )
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.ToolCall) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Passing this descriptor keeps the written indices aligned with init; the call must sit
        // between beginStructure and endStructure.
        UIMessagePart.ToolCall.`write$Self$ai`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
