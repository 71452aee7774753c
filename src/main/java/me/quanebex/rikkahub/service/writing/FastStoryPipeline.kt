/*
 * Loads the settings, resolves the current chat model and its provider, and sends one
 * low-temperature review prompt while forwarding raw deltas to the caller. The reply is then
 * scanned for a passed flag and a reason. No state is kept between calls, so each call to
 * runReview reads the settings afresh.
 */
package me.quanebex.rikkahub.service.writing

import java.util.regex.Pattern
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.service.generateTextWithRawTrace

/**
 * Runs a single review call against the current chat model and reads a pass/fail verdict
 * from its JSON-like answer. Any missing model, provider, timeout or parse failure counts as passed.
 */
class FastStoryPipeline(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
) {
    /**
     * Defaults to passed with no reason, so the early exits only need to pass true.
     */
    data class ReviewResult(
        val passed: Boolean = true,
        val reason: String? = null,
    )

    suspend fun runReview(
        prompt: String,
        onRawTrace: (String) -> Unit,
    ): ReviewResult {
        val settings = settingsStore.settingsFlow.first()
        val reviewModel = settings.getCurrentChatModel() ?: return ReviewResult(true)
        val reviewProvider = reviewModel.findProvider(settings.providers, true)
            ?: return ReviewResult(true)
        val reviewProviderClient = providerManager.getProviderByType(reviewProvider)
        /**
         * Waits up to 60 seconds; on timeout the null becomes an empty string, which the blank
         * check below turns into a pass.
         */
        val raw = withTimeoutOrNull(60_000L) {
            generateTextWithRawTrace(
                provider = reviewProviderClient, setting = reviewProvider,
                messages = listOf(UIMessage.user(prompt)),
                params = TextGenerationParams(model = reviewModel, temperature = 0.1f, maxTokens = 500),
                onRawDelta = onRawTrace,
            )
        }?.trim().orEmpty()
        if (raw.isBlank()) return ReviewResult(true)
        return try {
            // Cuts from the first '{' to the last '}', e.g. 'ok {"passed":false} done' becomes
            // '{"passed":false}'; without such a pair, the whole reply is scanned.
            val jsonText = raw.let { text ->
                val start = text.indexOf('{')
                val end = text.lastIndexOf('}')
                if (start != -1 && end != -1 && end > start) text.substring(start, end + 1) else text
            }
            // Matched by regex rather than parsed, so only a literal "passed": true passes and any
            // other reply counts as failed.
            val pass = Pattern.compile("\"passed\"\\s*:\\s*true")
                .matcher(jsonText).find()
            val reason = if (!pass) {
                // Read only on failure; this is the first quoted reason value, or null if there is
                // none.
                Regex("\"reason\"\\s*:\\s*\"([^\"]+)\"").find(jsonText)?.groupValues?.get(1)
            } else null
            ReviewResult(passed = pass, reason = reason)
        } catch (e: Throwable) {
            ReviewResult(true)
        }
    }
}
