package me.quanebex.ai.ui

/**
 * One choice of a generation: a streamed chunk carries the new piece in [delta], a full response
 * the whole [message]. [finishReason] is set once the choice is complete.
 */
data class UIMessageChoice(
    val index: Int = 0,
    val delta: UIMessage? = null,
    val message: UIMessage? = null,
    val finishReason: String? = null,
)
