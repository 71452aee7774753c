/*
 * Records the review action taken on a field conflict candidate; finalValue may be null.
 */
package me.quanebex.rikkahub.service

data class FieldConflictResolution(
    val candidate: FieldConflictCandidate,
    val action: ReviewAction,
    val finalValue: String?,
    val reason: String,
)
