/*
 * Carries one maintenance result: a chunk's time span, a location, event time hints and notes.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

/**
 * Every property has an empty default, so serialized input may omit any key.
 */
@Serializable
data class TimelineMaintenanceResult(
    val chunkStartTime: String = "",
    val chunkEndTime: String = "",
    val currentLocation: String = "",
    val events: List<TimelineEventTimeHint> = emptyList(),
    val notes: String = "",
)
