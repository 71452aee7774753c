package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Gate LLM 的结构化输出。
 *
 * 约束：
 * - 字段提供默认值，模型输出缺字段时仍可解析。
 */
@Serializable
data class ClarificationGateOutput(
    val shouldAsk: Boolean = false,
    val level: ClarificationQuestionLevel = ClarificationQuestionLevel.Light,
    val title: String = "",
    val description: String = "",
    val answerType: ClarificationAnswerType = ClarificationAnswerType.ChoiceWithFreeInput,
    val options: List<ClarificationOption> = emptyList(),
    val questions: List<ClarificationQuestion> = emptyList(),
    val allowFreeInput: Boolean = true,
    val reason: String = "",
    val suggestCarefulMode: Boolean = false,
    val intentGuess: String = "",
)
