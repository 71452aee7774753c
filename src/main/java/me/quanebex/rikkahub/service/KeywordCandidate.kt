/*
 * Describes one keyword term proposed for a card, with its candidate type, source and reason.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

data class KeywordCandidate(
    val id: String,
    val cardId: Uuid,
    val term: String,
    val candidateType: KeywordCandidateType,
    val source: String,
    val reason: String,
)
