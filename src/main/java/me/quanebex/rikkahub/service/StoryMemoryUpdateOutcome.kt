/*
 * Closed set of ways a story memory update can end; only Updated carries a resulting prompt
 * context, the other three carry no data.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext

sealed class StoryMemoryUpdateOutcome {
  data class Updated(val context: StoryMemoryPromptContext) : StoryMemoryUpdateOutcome()

  data object Skipped : StoryMemoryUpdateOutcome()

  data object Timeout : StoryMemoryUpdateOutcome()

  data object Failed : StoryMemoryUpdateOutcome()
}
