/*
 * Builds the story-memory card list as a function applied to a LazyListScope, using callbacks and
 * state holders supplied by its caller. When invoked, it appends items in a fixed order: an
 * optional extraction card, overview sections 2 to 4, a character editor card and a chapter prose
 * card when the query is non-blank, then sections 5 to 8, and finally section 0. The MutableState
 * fields are passed into the cards as they are, so edits made there show up for every holder of
 * the same state objects.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlin.text.isNotBlank
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance stand in for a lazy list's content
 * lambda, and each run of invoke appends a fresh set of items.
 */
internal class StoryMemoryLazyContent(
    private val onTop: (() -> Unit)?,
    private val query: String?,
    private val onSaveCharacters: ((String) -> Unit)?,
    private val status: StoryMemoryUpdateStatus,
    private val onSaveExtraction: (() -> Unit)?,
    private val onUpdateOverview: ((String) -> Unit)?,
    private val editedOverview: MutableState<String>,
    private val workbenchState: StoryMemoryWorkbenchState,
    private val onRebuild: ((String, String) -> Unit)?,
    private val editState: MutableState<String>,
    private val editedActor: MutableState<String>,
    private val chapter: BookChapterItem,
    private val editedProse: MutableState<String>,
    private val onSaveProse: ((String) -> Unit)?,
    private val onSaveProseAndNext: (() -> Unit)?,
) : Function1<LazyListScope, Unit> {
    override fun invoke(content: LazyListScope) {
        // The extraction card is added only when onTop is non-null, and onTop becomes its refresh
        // callback. A null onTop therefore hides the card together with its save and overview
        // actions.
        if (onTop != null) {
            content.item(
            ) {
                StoryMemoryExtractionCard(
                    updateStatus = status,
                    onRefresh = onTop,
                    onSaveExtraction = onSaveExtraction,
                    onUpdateOverview = onUpdateOverview,
                    editedOverview = editedOverview,
                )
            }
        }
        // Sections are requested by index and are not in numeric order: 2, 3 and 4 come first, 5
        // to 8 follow the query-gated cards, and 0 comes last.
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 2,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 3,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 4,
            )
        }
        // A query of "  " fails isNotBlank, so both cards are skipped and section 4 is followed
        // directly by section 5.
        if (query != null && query.isNotBlank()) {
            // The character editor also needs onSaveCharacters. The prose card is added for any
            // non-blank query, even when its save callbacks are null.
            if (onSaveCharacters != null) {
                content.item(
                ) {
                    StoryMemoryCharacterEditorCard(
                        state = workbenchState,
                        onRebuild = onRebuild,
                        editState = editState,
                        onSaveCharacters = onSaveCharacters,
                        editedActor = editedActor,
                    )
                }
            }
            content.item(
            ) {
                StoryMemoryChapterProseCard(
                    chapter = chapter,
                    editedProse = editedProse,
                    onSaveProse = onSaveProse,
                    onSaveProseAndNext = onSaveProseAndNext,
                )
            }
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 5,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 6,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 7,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 8,
            )
        }
        content.item(
        ) {
            StoryMemoryOverviewSection(
                state = workbenchState,
                section = 0,
            )
        }
    }
}
