/*
 * Carries a change set for one card, keyed by cardId: nullable text per section, two keyword lists
 * and a conflict record.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

/**
 * Only conflictFields is a mutable list; the keyword lists are read-only.
 */
internal data class AutoUpdatePatch(
    val cardId: Uuid,
    val relationshipContent: String?,
    val outfitContent: String?,
    val mentalContent: String?,
    val dynamicContent: String?,
    val confirmedKeywords: List<String>,
    val candidateKeywords: List<String>,
    val conflictFields: ArrayList<String>,
    val conflictReason: String,
)
