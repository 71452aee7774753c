/*
 * Serializable hint that pairs a timeline event with its inferred story start time, location and a
 * confidence score.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

@Serializable
data class TimelineEventTimeHint(
    val eventId: String = "",
    val title: String = "",
    val storyStartTime: String = "",
    val locationLabel: String = "",
    val confidence: Float = 0.5f,
    val reasoning: String = "",
)
