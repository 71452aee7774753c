package me.quanebex.ai.core

import kotlinx.serialization.Serializable

/**
 * Who a message comes from. Stored by constant name.
 */
@Serializable
enum class MessageRole {
    SYSTEM,
    USER,
    ASSISTANT,
    TOOL,
}
