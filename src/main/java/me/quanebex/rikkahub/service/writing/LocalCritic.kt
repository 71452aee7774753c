/*
 * Asks a fast model to critique a story passage and turns its JSON reply into a normalized
 * LocalCritique. critique looks up the model from settings.fastModelId together with a chat-model
 * id, and sends the request through critiqueRequest under a 45-second limit. It then cuts the JSON
 * object out of the reply and normalizes the fields. A failing verdict is kept only when at least
 * one non-blank problem remains, and at most three problems are kept. Blank content, a missing
 * model or provider, a timeout, a request failure or a parse failure all give pass = true.
 */
package me.quanebex.rikkahub.service.writing

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.utils.jsonInstant

class LocalCritic(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
) {
    suspend fun critique(
        content: String,
        state: StoryStateSnapshot,
        assistant: Assistant,
        callback: (String) -> Unit,
    ): LocalCritique {
        if (content.isBlank()) {
            return LocalCritique(pass = true)
        }

        val settings = settingsStore.settingsFlow.first()
        // The second argument is the assistant's own chat model id, or the global chat model id
        // when the assistant has none.
        val model = settings.findModelById(settings.fastModelId, assistant.chatModelId ?: settings.chatModelId)
            ?: return LocalCritique(pass = true)
        val provider = model.findProvider(settings.providers, true)
            ?: return LocalCritique(pass = true)
        val providerHandler = providerManager.getProviderByType(provider)
        // runCatching also catches CancellationException, so onFailure rethrows it. Every other
        // failure is logged and becomes an empty string, which then counts as a pass.
        val rawText = runCatching {
            withTimeoutOrNull(45_000L) {
                critiqueRequest(
                    providerHandler = providerHandler,
                    provider = provider,
                    pipeline = this@LocalCritic,
                    content = content,
                    state = state,
                    model = model,
                    callback = callback,
                )
            }?.trim().orEmpty()
        }
            .onFailure { e ->
                if (e is CancellationException) throw e
                Log.w(TAG, "critique failed", e)
            }
            .getOrNull()
            .orEmpty()

        if (rawText.isBlank()) {
            return LocalCritique(pass = true)
        }

        // Uses the same first-`{`-to-last-`}` extraction as the continuity checker, and falls back
        // to the whole text when there are no braces.
        val parsed = runCatching {
            // Take the outermost JSON object from the reply, if there is one
            val start = rawText.indexOf('{')
            val end = rawText.lastIndexOf('}')
            val jsonText = if (start != -1 && end != -1 && end > start) {
                rawText.substring(start, end + 1)
            } else {
                rawText
            }
            jsonInstant.decodeFromString<LocalCritique>(jsonText)
        }.onFailure { e ->
            Log.w(TAG, "parse critique failed: $rawText", e)
        }.getOrNull() ?: return LocalCritique(pass = true)

        // For example, [" a ", "", "b", "c", "d"] becomes ["a", "b", "c"].
        val normalizedProblems = parsed.problems
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .take(3)
        // A pass = false reply with no usable problems is overruled. Passing replies also have
        // their issue fields cleared, so a pass never carries leftover problems.
        val shouldRevise = !parsed.pass && normalizedProblems.isNotEmpty()
        if (!shouldRevise) {
            return parsed.copy(
                pass = true,
                mainIssue = null,
                problems = emptyList(),
                revisionInstruction = null,
            )
        }
        // A missing or blank mainIssue falls back to the first kept problem, so a failing critique
        // always has a main issue.
        val normalizedMainIssue = parsed.mainIssue?.trim()?.takeIf { it.isNotBlank() }
            ?: normalizedProblems.firstOrNull()
        // The revision instruction may stay null even when the critique fails.
        val normalizedInstruction = parsed.revisionInstruction?.trim()?.takeIf { it.isNotBlank() }

        return parsed.copy(
            pass = false,
            mainIssue = normalizedMainIssue,
            problems = normalizedProblems,
            revisionInstruction = normalizedInstruction,
        )
    }

    private companion object {
        const val TAG = "LocalCritic"
    }
}
