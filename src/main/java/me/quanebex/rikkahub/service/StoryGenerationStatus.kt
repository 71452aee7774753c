/*
 * Sealed hierarchy of story generation states. Every state after Idle and Planning carries planner
 * output, which is nullable only in Failed.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput

sealed class StoryGenerationStatus {
    data object Idle : StoryGenerationStatus()
    data class Planning(val plannerInput: StoryPlannerInput) : StoryGenerationStatus()
    data class Suggesting(val plannerOutput: StoryPlannerOutput) : StoryGenerationStatus()
    data class Writing(val plannerOutput: StoryPlannerOutput) : StoryGenerationStatus()
    data class Completed(val plannerOutput: StoryPlannerOutput) : StoryGenerationStatus()
    /**
     * Failed records the stage it stopped at. Its plannerOutput is null when no output is
     * attached.
     */
    data class Failed(
        val stage: StoryGenerationStage,
        val plannerOutput: StoryPlannerOutput?,
    ) : StoryGenerationStatus()
}
