/*
 * Holds one speech string together with a list of action strings.
 */
package me.quanebex.rikkahub.service

data class NarrativeTail(
    val speech: String,
    val actions: List<String>,
)
