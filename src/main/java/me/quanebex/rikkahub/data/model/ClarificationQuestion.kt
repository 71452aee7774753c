/*
 * Holds one serializable clarification question; every field has a default, so an instance can be
 * decoded from partial data or built empty.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Nothing here ties allowFreeInput to answerType; each is set independently.
 */
@Serializable
data class ClarificationQuestion(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val level: ClarificationQuestionLevel = ClarificationQuestionLevel.Light,
    val answerType: ClarificationAnswerType = ClarificationAnswerType.ChoiceWithFreeInput,
    val options: List<ClarificationOption> = emptyList(),
    val allowFreeInput: Boolean = true,
    val source: ClarificationQuestionSource = ClarificationQuestionSource.Manual,
    val resumeGateKey: String = "",
    val skipLabel: String = "跳过",
)
