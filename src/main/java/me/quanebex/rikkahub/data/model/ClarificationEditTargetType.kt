/*
 * Serializable set of target kinds that a change record pairs with its target id to say what it
 * edits.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ClarificationEditTargetType {
    AssistantMessage,
    CharacterCard,
    StoryMemory,
    UserProfile,
    ChapterIntent,
    DynamicLorebook,
    NextOptions,
}
