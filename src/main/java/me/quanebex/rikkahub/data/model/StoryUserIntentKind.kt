/*
 * A serializable enum of four intent kinds, which kotlinx.serialization encodes by entry name.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class StoryUserIntentKind {
    ActionInstruction,
    CharacterSpeech,
    MustInclude,
    ClarificationNote,
}
