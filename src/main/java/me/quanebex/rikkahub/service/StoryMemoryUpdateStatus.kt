/*
 * Models the states a story memory update can be in, for callers that watch progress. It repeats
 * the four end cases of StoryMemoryUpdateOutcome and adds Idle, Updating, Canceled and Scanning,
 * which holds chunk and message counts.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext

sealed class StoryMemoryUpdateStatus {
  data object Idle : StoryMemoryUpdateStatus()

  data object Updating : StoryMemoryUpdateStatus()

  /**
   * A bare Scanning() reports chunk 1 of 1 and message 0 of 1 with nothing failed; totals default
   * to 1 rather than 0, so a completed-to-total ratio from defaults has a nonzero divisor.
   */
  data class Scanning(
    val completedChunks: Int = 0,
    val totalChunks: Int = 1,
    val completedMessages: Int = 0,
    val totalMessages: Int = 1,
    val currentChunk: Int = 1,
    val failedChunks: Int = 0,
    val isResumable: Boolean = false,
  ) : StoryMemoryUpdateStatus() {
    // isResumable comes before failedChunks here, unlike the constructor order
    override fun hashCode(): Int {
      // All seven properties feed the hash, so instances that are equal under the generated equals
      // still hash alike.
      var result = completedChunks.hashCode()
      result = 31 * result + totalChunks.hashCode()
      result = 31 * result + completedMessages.hashCode()
      result = 31 * result + totalMessages.hashCode()
      result = 31 * result + currentChunk.hashCode()
      result = 31 * result + isResumable.hashCode()
      result = 31 * result + failedChunks.hashCode()
      return result
    }

    /**
     * Fields print in the same order the hash uses.
     */
    override fun toString(): String =
      "Scanning(completedChunks=$completedChunks, totalChunks=$totalChunks, " +
        "completedMessages=$completedMessages, totalMessages=$totalMessages, " +
        "currentChunk=$currentChunk, isResumable=$isResumable, failedChunks=$failedChunks)"
  }

  data class Updated(val context: StoryMemoryPromptContext) : StoryMemoryUpdateStatus()

  data object Skipped : StoryMemoryUpdateStatus()

  data object Timeout : StoryMemoryUpdateStatus()

  data object Failed : StoryMemoryUpdateStatus()

  data object Canceled : StoryMemoryUpdateStatus()
}
