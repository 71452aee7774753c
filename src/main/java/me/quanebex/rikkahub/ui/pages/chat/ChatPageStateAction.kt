/*
 * Turns a captured MutableState into a no-argument action. When invoked, it reads or resets that
 * state and passes the result to the stored callback, and classId chooses the cast and the
 * handling. Most ids forward the value unchanged. A few trim the text, clear a flag or a field
 * first, or build a new object.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.reflect.full.primaryConstructor
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.model.AssistantMemory
import me.quanebex.rikkahub.data.model.Avatar
import me.quanebex.rikkahub.ui.theme.CustomTheme
import me.quanebex.search.SearchServiceOptions
import kotlin.reflect.KClass
import kotlin.text.trim

private class ChatPageStateAction(
    private val function: (Any?) -> Unit,
    private val state: MutableState<*>,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> function(state.value as String)
            1 -> function(state.value as Set<*>)
            // Only id 2 trims, so for example " abc " reaches the callback as "abc".
            2 -> function((state.value as String).trim())
            3 -> function(state.value as String)
            // The flag is set to false before Avatar.Dummy is passed on, so the state is already
            // reset if the callback throws.
            4 -> {
                (state as MutableState<Any?>).value = false
                if (function != null) {
                    function(Avatar.Dummy)
                }
            }

            // The callback runs only for a non-null memory, but the state is cleared to null
            // either way, so a second invoke does nothing until a new value is set.
            5 -> {
                val value = state.value as AssistantMemory?
                if (value != null) {
                    function(value)
                }
                (state as MutableState<Any?>).value = null
            }

            6 -> {
                (state as MutableState<Any?>).value = false
                function(null)
            }

            7 -> function(state.value as String)
            8 -> function(state.value as String)
            // Clears the text to an empty string, then reports null to the callback.
            9 -> {
                (state as MutableState<Any?>).value = ""
                function(null)
            }

            10 -> function(state.value as String)
            11 -> function(state.value as String)
            12 -> function(state.value as String)
            // Rebuilds the Offset from its packed value, which yields an Offset equal to the
            // stored one.
            13 -> function(Offset(packedValue = (state.value as Offset).packedValue))
            14 -> function(state.value as ProviderSetting)
            15 -> {
                // Build fresh default options through the primary constructor
                val value = state.value as KClass<*>
                // The double-bang throws if the class has no primary constructor, and callBy with
                // an empty map throws unless every constructor parameter has a default.
                val callable = value.primaryConstructor!!
                function(callable.callBy(emptyMap()) as SearchServiceOptions)
            }

            else -> function(state.value as CustomTheme)
        }
    }
}
