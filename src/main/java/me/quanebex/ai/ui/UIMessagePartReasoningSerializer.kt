/*
 * Converts UIMessagePart.Reasoning to and from four indexed elements: the required reasoning text,
 * an optional non-null createdAt Instant, an optional nullable finishedAt Instant and optional
 * nullable metadata. The Instant type comes from kotlin.time, which is why ExperimentalTime is
 * opted into alongside InternalSerializationApi. Deserialize marks each element it reads in a bit
 * mask (1, 2, 4, 8), requires bit 1 and uses bit 2 to decide whether createdAt is passed or left
 * to the constructor default. Serialize always writes reasoning and createdAt, then finishedAt and
 * metadata through the nullable path.
 */
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalTime::class)

package me.quanebex.ai.ui

import kotlin.time.ExperimentalTime
import kotlin.time.Instant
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

object UIMessagePartReasoningSerializer : GeneratedSerializer<UIMessagePart.Reasoning> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("reasoning") {
        element("reasoning", String.serializer().descriptor)
        // createdAt is optional but not nullable: it may be absent, and when present it is decoded
        // as a non-null Instant.
        element("createdAt", Instant.serializer().descriptor, isOptional = true)
        // finishedAt is both optional and nullable, so an absent key and an explicit null both end
        // as null.
        element("finishedAt", Instant.serializer().nullable.descriptor, isOptional = true)
        element("metadata", JsonObject.serializer().nullable.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // These must match the descriptor index for index, including which Instant serializer is
        // nullable.
        return arrayOf(String.serializer(), Instant.serializer(), Instant.serializer().nullable, JsonObject.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): UIMessagePart.Reasoning {
        // Bit mask of the elements present in the input
        var seen = 0
        var reasoning: String? = null
        var createdAt: Instant? = null
        var finishedAt: Instant? = null
        var metadata: JsonObject? = null

        decoder.beginStructure(descriptor).run {
            loop@ while (true) {
                // Elements may arrive in any order. An index outside 0..3 throws
                // UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        reasoning = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // The non-null decode path matches createdAt's non-nullable declared type,
                        // in contrast to finishedAt below.
                        createdAt = decodeSerializableElement(descriptor, 1, Instant.serializer(), createdAt)
                        seen = seen or 2
                    }
                    2 -> {
                        finishedAt = decodeNullableSerializableElement(descriptor, 2, Instant.serializer(), finishedAt)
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

        // Only reasoning is required. For input with just createdAt, seen is 2 and 2 and 1 is 0,
        // so this throws for reasoning.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        // A missing createdAt keeps the class default
        return if ((seen and 2) != 0) {
            // createdAt!! is safe because bit 2 is set only after createdAt has been assigned.
            UIMessagePart.Reasoning(reasoning = reasoning!!, createdAt = createdAt!!, finishedAt = finishedAt, metadata = metadata)
        } else {
            // Here finishedAt and metadata may still be null, and createdAt comes from the
            // constructor.
            UIMessagePart.Reasoning(reasoning = reasoning!!, finishedAt = finishedAt, metadata = metadata)
        }
    }

    override fun serialize(encoder: Encoder, value: UIMessagePart.Reasoning) {
        encoder.beginStructure(descriptor).let {
            when (value) {
                else -> {
                    it.encodeStringElement(descriptor, 0, value.reasoning)
                    // createdAt is always written, even when it came from the default, so a
                    // decoded copy of this output takes the first branch above.
                    it.encodeSerializableElement(descriptor, 1, Instant.serializer(), value.createdAt)
                }
            }
            // finishedAt and metadata go through the nullable path, so null values are handed to
            // the encoder as well.
            it.encodeNullableSerializableElement(descriptor, 2, Instant.serializer(), value.finishedAt)
            it.encodeNullableSerializableElement(descriptor, 3, JsonObject.serializer(), value.metadata)
            it.endStructure(descriptor)
        }
    }
}
