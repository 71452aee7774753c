/*
 * Serves as a one-argument callback that fills lazy list content with one row per configured
 * speech provider, read from the captured settings. Each row's body comes from
 * ASRProviderListInlinedItems, given the provider list, the reorderable state, the settings and
 * both handlers, with a trailing 1 for TTS and 0 for ASR.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlin.Unit
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.pages.history.HistoryPageInlinedItems
import me.quanebex.rikkahub.ui.pages.log.LogPageLambda2
import me.quanebex.tts.controller.AudioPlayerPlay2Callback
import sh.calvin.reorderable.ReorderableLazyListState

// Adds the provider rows to a lazy list: classId 0 lists TTS providers, any other value lists ASR providers.
internal class SpeechProviderListContent(
    private val settings: Settings,
    private val state: ReorderableLazyListState,
    private val onItemClick: Function1<*, *>,
    private val onItemChange: Function1<*, *>,
    private val classId: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The argument must be a LazyListIntervalContent, or the cast throws.
        val content = p1 as LazyListIntervalContent
        when (classId) {
        0 -> {
            // The list is read once per call, so the row count and every row callback share one
            // snapshot.
            val items = settings.ttsProviders
            // The count is the list size, so an empty provider list adds no rows; the second and
            // third arguments also capture this same list.
            content.items(items.size, AudioPlayerPlay2Callback(5, LogPageLambda2(20), items),
                HistoryPageInlinedItems(items, 20),
                ComposableLambdaImpl(ASRProviderListInlinedItems(items, state, settings,
                    onItemClick, onItemChange, 1), true, 802480018))
        }
        else -> {
            val items0 = settings.asrProviders
            // Mirrors the TTS branch with asrProviders and different integer selectors, keeping
            // the same composable key.
            content.items(items0.size, AudioPlayerPlay2Callback(4, LogPageLambda2(19), items0),
                HistoryPageInlinedItems(items0, 19),
                ComposableLambdaImpl(ASRProviderListInlinedItems(items0, state, settings,
                    onItemClick, onItemChange, 0), true, 802480018))
        }
        }
    }
}
