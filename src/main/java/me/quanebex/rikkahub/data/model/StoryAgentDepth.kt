/*
 * Three serializable depth levels, each carrying a display label string.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class StoryAgentDepth(val label: String) {
    LIGHT("轻度"),
    MEDIUM("中度"),
    HEAVY("重度"),
}
