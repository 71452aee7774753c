package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

/**
 * Missing keys decode as not achieved with an empty reason.
 */
@Serializable
internal data class ChapterGoalCheckOutput(
    val achieved: Boolean = false,
    val reason: String = "",
)
