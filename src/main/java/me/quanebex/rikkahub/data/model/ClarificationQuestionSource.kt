/*
 * Serializable origin of a clarification question; Manual is the default source.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ClarificationQuestionSource {
    UserInput,
    PlannerReview,
    Manual,
    CarefulMode,
}
