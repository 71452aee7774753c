package me.quanebex.ai.ui

/**
 * True when these input parts carry nothing to send: no parts, or only blank text parts.
 */
fun List<UIMessagePart>.isEmptyInputMessage(): Boolean =
    all { it is UIMessagePart.Text && it.text.isBlank() }
