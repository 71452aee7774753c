/*
 * Holds a story planner review result in a serializable form: whether the plan passed, notes for
 * revising it, and the fields of an optional clarification request.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.data.model.ClarificationOption

/**
 * Every property has a default, so JSON missing a key decodes as passed, with no notes and no
 * clarification.
 */
@Serializable
private data class StoryPlannerReviewOutput(
    val passed: Boolean = true,
    val revisionNotes: List<String> = emptyList(),
    val needsClarification: Boolean = false,
    val clarificationTitle: String = "",
    val clarificationDescription: String = "",
    val clarificationOptions: List<ClarificationOption> = emptyList(),
    val clarificationReason: String = "",
    val intentGuess: String = "",
)
