/*
 * Bundles pacing settings with the running intent guess, guidance and history into one immutable,
 * serializable value.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so encoded data lacking fields still decodes.
 */
@Serializable
data class ClarificationAgentState(
    val proactiveEnabled: Boolean = true,
    val pacingMode: StoryPacingMode = StoryPacingMode.Normal,
    val granularity: CarefulPacingGranularity = CarefulPacingGranularity.Direction,
    val customGranularity: String = "",
    val currentIntentGuess: String = "",
    val lastGuidance: String = "",
    val recentRecords: List<String> = emptyList(),
    val undoCount: Int = 0,
)
