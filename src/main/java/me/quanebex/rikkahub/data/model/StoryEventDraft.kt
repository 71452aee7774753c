/*
 * Serializable story event draft; every field defaults to empty or zero, so missing fields still
 * decode.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryEventDraft(
    val title: String = "",
    val summary: String = "",
    val charactersInvolved: List<String> = emptyList(),
    val locationLabel: String = "",
    val importance: Int = 0,
    val eventType: String = "",
)
