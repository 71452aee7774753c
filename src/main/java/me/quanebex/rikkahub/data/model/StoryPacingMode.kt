/*
 * Serializable pacing setting for stories, with exactly two choices: Normal or Careful.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class StoryPacingMode {
    Normal,
    Careful,
}
