/*
 * Holds what a story planner loop yields: a planner output and a clarification result, each
 * nullable.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.ClarificationGateOutput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput

internal data class StoryPlannerLoopResult(
  val output: StoryPlannerOutput?,
  val clarification: ClarificationGateOutput?,
)
