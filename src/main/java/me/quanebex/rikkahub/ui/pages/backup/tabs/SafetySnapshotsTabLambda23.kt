/*
 * Fills lazy list and card group content for a snapshot preview from one SnapshotPreviewPayload,
 * and classId picks the body. Ids 0 and 1 add a single placeholder item when the payload's
 * character cards or lorebooks are empty. Otherwise they add one lazy item per entry, with key,
 * content type and content lambdas that all capture the same list. Any other id fills a card group
 * with five rows, each a SafetySnapshotsTabLambda42 built with ids 0 to 4, which draw the settings
 * summary lines. Nothing is stored between calls, so each invocation rebuilds the items from the
 * current payload.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlin.jvm.functions.Function1
import me.quanebex.rikkahub.data.snapshot.SnapshotPreviewPayload
import me.quanebex.rikkahub.ui.components.ai.McpPickerKtMcpPickerLambda00Items3
import me.quanebex.rikkahub.ui.components.message.ChatMessageToolsKtChatMessageToolStepLambda18Items4
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl
import me.quanebex.rikkahub.ui.pages.chat.ChatListKtChatListNormalLambda1
import me.quanebex.rikkahub.ui.pages.chat.ExportKtLambda18
import me.quanebex.rikkahub.ui.pages.debug.DebugPageKtColorsPageLambda10Items3
import me.quanebex.rikkahub.ui.pages.debug.DebugPageKtColorsPageLambda10Items4

class SafetySnapshotsTabLambda23(val payload: SnapshotPreviewPayload, val classId: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                val it = p1 as LazyListIntervalContent
                // An empty list still adds one item, so the section shows a placeholder instead of
                // collapsing to nothing.
                if (payload.characterCards.isEmpty()) {
                    LazyListIntervalContent.`item$default`(it, null, ReminderTabKt.`lambda$852127820`, 3)
                }

                else {
                    val items = payload.characterCards
                    val keyOf = ExportKtLambda18(10)
                    // Size, key, content type and item content all read the same list object, so
                    // an index maps to the same entry in each of them.
                    val size = items.size
                    val key = ChatListKtChatListNormalLambda1(7, keyOf, items)
                    val contentType = McpPickerKtMcpPickerLambda00Items3(6, items)
                    val itemContent = ChatMessageToolsKtChatMessageToolStepLambda18Items4(1, items)
                    // For example, three character cards register three items, with indices 0 to
                    // 2.
                    it.items(size, key, contentType, ComposableLambdaImpl(itemContent, true, 802480018))
                }
            }

            1 -> {
                val it = p1 as LazyListIntervalContent
                if (payload.lorebooks.isEmpty()) {
                    LazyListIntervalContent.`item$default`(it, null, ReminderTabKt.`lambda$1803959659`, 3)
                }

                else {
                    // This branch has the same shape as the character card branch, but it runs
                    // over lorebooks with its own key, type and content lambdas.
                    val items = payload.lorebooks
                    val keyOf = ExportKtLambda18(9)
                    val size = items.size
                    val key = ChatListKtChatListNormalLambda1(8, keyOf, items)
                    val contentType = DebugPageKtColorsPageLambda10Items3(items, 22)
                    val itemContent = DebugPageKtColorsPageLambda10Items4(items, 3)
                    it.items(size, key, contentType, ComposableLambdaImpl(itemContent, true, 802480018))
                }
            }

            else -> {
                val cardGroup = p1 as CardGroupScopeImpl
                // Rows appear in call order: current assistant name, assistant count, provider
                // count, lorebook count and quick message count, matching ids 0 to 4.
                CardGroupScopeImpl.`item$default`(cardGroup, null, null, null, null, null, ComposableLambdaImpl(
                        SafetySnapshotsTabLambda42(payload, 0, 0), true, -1378995312), 127)
                CardGroupScopeImpl.`item$default`(cardGroup, null, null, null, null, null, ComposableLambdaImpl(
                        SafetySnapshotsTabLambda42(payload, 1, 0), true, 1504495303), 127)
                CardGroupScopeImpl.`item$default`(cardGroup, null, null, null, null, null, ComposableLambdaImpl(
                        SafetySnapshotsTabLambda42(payload, 2, 0), true, 2138794312), 127)
                CardGroupScopeImpl.`item$default`(cardGroup, null, null, null, null, null, ComposableLambdaImpl(
                        SafetySnapshotsTabLambda42(payload, 3, 0), true, -1521873975), 127)
                CardGroupScopeImpl.`item$default`(cardGroup, null, null, null, null, null, ComposableLambdaImpl(
                        SafetySnapshotsTabLambda42(payload, 4, 0), true, -887574966), 127)
            }
        }
    }
}
