/*
 * Enumerates clarification answer forms, serialized by constant name, so renaming one breaks
 * stored values.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ClarificationAnswerType {
    YesNo,
    Choice,
    ChoiceWithFreeInput,
    FreeInput,
}
