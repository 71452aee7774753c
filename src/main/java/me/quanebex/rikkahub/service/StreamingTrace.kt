/*
 * Streams text from a provider, passing each non-empty piece of text or reasoning to a callback
 * while collecting it, and makes one non-streaming call instead when the stream throws or yields
 * only blank text. rawTraceDelta turns a chunk into a string for both paths. Cancellation is
 * rethrown rather than triggering the fallback, and the result is always trimmed.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

internal suspend fun generateTextWithRawTrace(
    provider: Provider<ProviderSetting>,
    setting: ProviderSetting,
    messages: List<UIMessage>,
    params: TextGenerationParams,
    onRawDelta: (String) -> Unit,
): String {
    val streamedText = StringBuilder()

    val streamError = runCatching {
        provider.streamText(
            providerSetting = setting,
            messages = messages,
            params = params,
        ).collect {
            val delta = rawTraceDelta(it)
            if (delta.isNotEmpty()) {
                streamedText.append(delta)
                onRawDelta(delta)
            }
        }
    }.exceptionOrNull()
    // runCatching also catches cancellation, so it is rethrown here to keep the coroutine
    // cancellable instead of starting a second request.
    if (streamError is CancellationException) throw streamError

    if (streamError != null) {
        Log.w("StreamingTrace", "streamText failed, falling back to generateText", streamError)
    }

    // Fall back to non-streaming generation when streaming failed or produced no text.
    if (streamError != null || streamedText.isBlank()) {
        val response = provider.generateText(
            providerSetting = setting,
            messages = messages,
            params = params,
        )
        // If the stream failed midway, the callback has already seen partial deltas and now
        // receives the full fallback text as one more delta.
        return rawTraceDelta(response).trim().also { raw ->
            if (raw.isNotBlank()) {
                onRawDelta(raw)
            }
        }
    }

    return streamedText.toString().trim()
}

fun rawTraceDelta(chunk: MessageChunk): String {
    val choice = chunk.choices.firstOrNull()
    // Uses the first choice's streaming delta, else its full message; no choices or neither field
    // gives "". Text and reasoning parts are joined in order, and any other part type adds
    // nothing.
    val message = choice?.delta ?: chunk.choices.firstOrNull()?.message ?: return ""
    return message.parts.joinToString(separator = "") { part ->
        when (part) {
            is UIMessagePart.Text -> part.text
            is UIMessagePart.Reasoning -> part.reasoning
            else -> ""
        }
    }
}
