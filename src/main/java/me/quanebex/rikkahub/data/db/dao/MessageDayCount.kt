/*
 * Pairs a day string with an integer count in one immutable value.
 */
package me.quanebex.rikkahub.data.db.dao

data class MessageDayCount(
    val day: String,
    val count: Int
)
