/*
 * Reads and writes Tool as a structure of six named elements through kotlinx.serialization.
 * Decoding reads element indices until the decoder signals the end, keeps each value in a local
 * variable and records which indices arrived in a bit mask. The mask and the values then go to
 * Tool's constructor. Encoding wraps Tool's own write$Self$ai between beginStructure and
 * endStructure. The descriptor is built once, in the companion, and shared by every instance.
 */
@file:OptIn(InternalSerializationApi::class)

package me.quanebex.ai.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

class ToolSerializer : GeneratedSerializer<Tool> {
    override val descriptor: SerialDescriptor
        get() = Companion.descriptor
    override fun childSerializers(): Array<KSerializer<*>> {
        // The array positions must match the descriptor indices; the lazy entries at 2, 3 and 5
        // are resolved on this call.
        val lazys = Tool.`$childSerializers`
        return arrayOf(
            String.serializer(),
            String.serializer(),
            lazys[2].value,
            lazys[3].value,
            Boolean.serializer(),
            lazys[5].value
        )
    }

    override fun deserialize(decoder: Decoder): Tool {
        val descriptor = descriptor
        val beginStructure = decoder.beginStructure(descriptor)
        var z = true
        var function0: Function0<*>? = null
        var function2: Function2<*, *, *>? = null
        var function22: Function2<*, *, *>? = null
        var str: String? = null
        var str2: String? = null
        // Bit mask of the elements that were present in the input
        var i = 0
        var z2 = false
        while (z) {
            val decodeElementIndex = beginStructure.decodeElementIndex(descriptor)
            // An index of -1 is the decoder's end marker and stops the loop.
            if (decodeElementIndex == -1) {
                z = false
            } else if (decodeElementIndex == 0) {
                str2 = beginStructure.decodeStringElement(descriptor, 0)
                // Bits are 1, 2, 4, 8, 16 and 32 for indices 0 to 5, so input holding only name
                // and execute gives a mask of 33.
                i = i or 1
            } else if (decodeElementIndex == 1) {
                str = beginStructure.decodeStringElement(descriptor, 1)
                i = i or 2
            } else if (decodeElementIndex == 2) {
                // The value decoded so far is passed in as the previous value in case the same key
                // appears twice.
                function0 = beginStructure.decodeSerializableElement(
                    descriptor,
                    2,
                    Tool.`$childSerializers`[2].value as KSerializer<Function0<*>?>,
                    function0
                )
                i = i or 4
            } else if (decodeElementIndex == 3) {
                function2 = beginStructure.decodeSerializableElement(
                    descriptor,
                    3,
                    Tool.`$childSerializers`[3].value as KSerializer<Function2<*, *, *>?>,
                    function2
                )
                i = i or 8
            } else if (decodeElementIndex == 4) {
                z2 = beginStructure.decodeBooleanElement(descriptor, 4)
                i = i or 16
            } else {
                if (decodeElementIndex != 5) {
                    // Any index outside 0 to 5 throws instead of being skipped.
                    throw UnknownFieldException(decodeElementIndex)
                }
                function22 = beginStructure.decodeSerializableElement(
                    descriptor,
                    5,
                    Tool.`$childSerializers`[5].value as KSerializer<Function2<*, *, *>?>,
                    function22
                )
                i = i or 32
            }
        }
        // endStructure must follow the loop so the decoder closes the structure it opened.
        beginStructure.endStructure(descriptor)
        return Tool(i, str2, str, function0, function2, z2, function22, null)
    }

    override fun serialize(encoder: Encoder, tool: Tool) {
        val descriptor = descriptor
        val beginStructure = encoder.beginStructure(descriptor)
        Tool.`write$Self$ai`(tool, beginStructure, descriptor)
        beginStructure.endStructure(descriptor)
    }
    /**
     * INSTANCE is declared before the init block, so it is already set when the descriptor is
     * built from it.
     */
    companion object {
        @JvmField
        val INSTANCE = ToolSerializer()

        private val descriptor: SerialDescriptor

        init {
            val pluginGeneratedSerialDescriptor =
                PluginGeneratedSerialDescriptor("me.quanebex.ai.core.Tool", INSTANCE, 6)
            // The second argument marks an element optional: name, description and execute are
            // required, while parameters, systemPrompt and needsApproval are optional.
            pluginGeneratedSerialDescriptor.addElement("name", false)
            pluginGeneratedSerialDescriptor.addElement("description", false)
            pluginGeneratedSerialDescriptor.addElement("parameters", true)
            pluginGeneratedSerialDescriptor.addElement("systemPrompt", true)
            pluginGeneratedSerialDescriptor.addElement("needsApproval", true)
            pluginGeneratedSerialDescriptor.addElement("execute", false)
            descriptor = pluginGeneratedSerialDescriptor
        }
    }
}
