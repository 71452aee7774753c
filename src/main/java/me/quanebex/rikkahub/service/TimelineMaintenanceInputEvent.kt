/*
 * Internal record of one timeline event's id, title, summary and location; every field must be
 * supplied.
 */
package me.quanebex.rikkahub.service

internal data class TimelineMaintenanceInputEvent(
    val id: String,
    val title: String,
    val summary: String,
    val locationLabel: String,
)
