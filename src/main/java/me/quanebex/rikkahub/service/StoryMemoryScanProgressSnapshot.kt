package me.quanebex.rikkahub.service

/**
 * Progress report of a memory scan or timeline maintenance run, for the progress bar. Counts are
 * stored as given: nothing checks that completed values stay within their totals.
 *
 * @property isResumable the run went on from stored progress of an earlier one.
 * @property failedChunks chunks whose reply did not parse and were skipped.
 */
data class StoryMemoryScanProgressSnapshot(
    val completedChunks: Int,
    val totalChunks: Int,
    val completedMessages: Int,
    val totalMessages: Int,
    val currentChunk: Int,
    val isResumable: Boolean = false,
    val failedChunks: Int = 0,
)
