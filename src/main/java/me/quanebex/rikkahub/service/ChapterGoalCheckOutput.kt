package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

/**
 * Private to this file; missing keys decode as not achieved with an empty reason.
 */
@Serializable
private data class ChapterGoalCheckOutput(
    val achieved: Boolean = false,
    val reason: String = "",
)
