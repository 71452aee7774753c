/*
 * Rewrites a story draft by sending it to the provider of the current chat model, with a revision
 * prompt built from the critique and a story-state snapshot, and streams partial text to onChunk.
 * A blank draft, a passing critique, a missing model or provider, a timeout, an empty reply or a
 * thrown error inside the call all yield the original draft.
 */
package me.quanebex.rikkahub.service.writing

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel

class RevisionWriter(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
) {
    suspend fun revise(
        draft: String,
        critique: LocalCritique,
        snapshot: StoryStateSnapshot,
        onChunk: (String) -> Unit,
    ): String {
        // A passing critique or blank draft needs no revision, so no model call is made.
        if (draft.isBlank() || critique.pass) return draft
        val settings = settingsStore.settingsFlow.first()
        val model = settings.getCurrentChatModel() ?: return draft
        val providerSetting = model.findProvider(settings.providers, checkOverwrite = true) ?: return draft
        val provider = providerManager.getProviderByType(providerSetting)
        return try {
            // After 60 seconds this yields null, and orEmpty plus ifBlank then turn a null or
            // blank reply back into the draft.
            withTimeoutOrNull(60_000) {
                provider.translateText(
                    providerSetting = providerSetting,
                    text = draft,
                    targetLanguage = TranslateTargetLanguage.ZH_CN,
                    model = model,
                    stylePrompt = AgentPrompts.revision(
                        draft = draft,
                        critique = critique,
                        snapshot = snapshot,
                    ),
                    onStreamUpdate = onChunk,
                )
            }?.trim().orEmpty().ifBlank { draft }
        } catch (e: CancellationException) {
            // Rethrown so the Throwable catch below does not swallow coroutine cancellation.
            throw e
        } catch (e: Throwable) {
            // Any other thrown error is logged and the original draft is returned.
            Log.w(TAG, "revise failed", e)
            draft
        }
    }

    private companion object {
        const val TAG = "RevisionWriter"
    }
}
