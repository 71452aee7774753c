package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Where an injection's text goes: next to the system prompt, or among the chat messages at a
 * depth counted from the newest.
 */
@Serializable
enum class InjectionPosition {
    BEFORE_SYSTEM_PROMPT,
    AFTER_SYSTEM_PROMPT,
    AT_DEPTH,
}
