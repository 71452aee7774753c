/*
 * Pairs a string id with a double score in one immutable value.
 */
package me.quanebex.rikkahub.data.db.dao

data class StoryEventVectorHit(
    val id: String,
    val score: Double,
)
