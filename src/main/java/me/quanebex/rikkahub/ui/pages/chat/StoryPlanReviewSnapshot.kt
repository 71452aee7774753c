package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.service.StoryGenerationStatus

/**
 * What the 本轮剧情流程 sheet ([StoryPlanReviewSheet]) shows, held when the story bubble is tapped:
 * the planner's input while the turn is planned, else its output (either may be null).
 */
data class StoryPlanReviewSnapshot(
    val plannerInput: StoryPlannerInput?,
    val plannerOutput: StoryPlannerOutput?,
) {
    companion object {
        /** The snapshot of [status] (the story bubble's tap, ChatListLambda45 id 19). */
        fun of(status: StoryGenerationStatus): StoryPlanReviewSnapshot = when (status) {
            is StoryGenerationStatus.Planning -> StoryPlanReviewSnapshot(status.plannerInput, null)
            is StoryGenerationStatus.Writing -> StoryPlanReviewSnapshot(null, status.plannerOutput)
            is StoryGenerationStatus.Suggesting -> StoryPlanReviewSnapshot(null, status.plannerOutput)
            is StoryGenerationStatus.Completed -> StoryPlanReviewSnapshot(null, status.plannerOutput)
            is StoryGenerationStatus.Failed -> StoryPlanReviewSnapshot(null, status.plannerOutput)
            StoryGenerationStatus.Idle -> StoryPlanReviewSnapshot(null, null)
        }
    }
}
