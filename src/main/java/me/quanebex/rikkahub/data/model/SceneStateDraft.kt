/*
 * Serializable scene snapshot; every field defaults to empty, so decoding accepts input with
 * missing keys.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SceneStateDraft(
    val timeLabel: String = "",
    val locationLabel: String = "",
    val situationSummary: String = "",
    val presentCharacterNames: List<String> = emptyList(),
    val physicalStateSummary: String = "",
)
