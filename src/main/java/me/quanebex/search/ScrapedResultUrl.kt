/*
 * Serializable record pairing a URL with its scraped content; metadata defaults to null when
 * omitted.
 */
package me.quanebex.search

import kotlinx.serialization.Serializable

@Serializable
data class ScrapedResultUrl(
    val url: String,
    val content: String,
    val metadata: ScrapedResultMetadata? = null
)
