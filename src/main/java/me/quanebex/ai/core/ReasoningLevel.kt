package me.quanebex.ai.core

import kotlinx.serialization.Serializable

/**
 * How much thinking a model is asked for; OFF asks for none, AUTO leaves it to the model.
 */
@Serializable
enum class ReasoningLevel {
    OFF,
    AUTO,
    LOW,
    MEDIUM,
    HIGH,
}
