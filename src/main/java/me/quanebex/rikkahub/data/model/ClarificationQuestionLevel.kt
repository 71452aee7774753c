/*
 * Two serializable severity levels for a clarification question; Light is the default.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ClarificationQuestionLevel {
    Light,
    Critical,
}
