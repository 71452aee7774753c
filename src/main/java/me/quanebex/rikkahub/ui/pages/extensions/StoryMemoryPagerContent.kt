/*
 * Picks the story-memory tab to render for each page of a pager. An instance holds the query, the
 * view model, the shared workbench state, the timeline items and several state holders, and the
 * pager calls invoke with a page index. Pages 0 to 7 each map to one tab, whose callbacks forward
 * to view model methods. State holders are read through .value during composition, so a change to
 * one recomposes the shown page. Pages 2 to 7 all read the same text value, each as a different
 * edited field.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.text.isNotBlank
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus

internal class StoryMemoryPagerContent(
    private val query: String?,
    private val vm: StoryMemoryWorkbenchVM,
    private val state: StoryMemoryWorkbenchState,
    private val items: List<GalgameTimelineItem>,
    private val timeFilter: MutableState<EventTimeFilter>,
    private val updateStatus: MutableState<StoryMemoryUpdateStatus>,
    private val characterStatus: State<CharacterCardUpdateStatus>,
    private val text: MutableState<String>,
    private val editedEventSession: MutableState<Boolean>,
    private val editedEventWay: MutableState<Boolean>,
) {
    /**
     * Runs in composition for each page the pager shows. Reading .value of the state holders here
     * subscribes the page to them.
     */
    @Composable
    operator fun invoke(
        scope: PagerScope,
        page: Int,
    ) {
        // Only pages 0 to 7 have a branch, so any other index renders nothing.
        when (page) {
            // Actions that need a non-blank query are passed as null otherwise.
            0 -> StoryMemoryOverviewTab(
                state = state,
                updateStatus = updateStatus.value,
                query = query,
                onRefresh = if (query != null && query.isNotBlank()) {
                    { vm.refreshStoryMemory(query) }
                } else null,
                onSaveExtraction = if (query != null && query.isNotBlank()) {
                    { vm.saveExtraction(query) }
                } else null,
                onUpdateOverview = if (query != null && query.isNotBlank()) {
                    { overview -> vm.updateOverview(query, overview) }
                } else null,
                onDeleteMemory = if (query != null && query.isNotBlank()) {
                    { memoryId -> vm.deleteMemory(query, memoryId) }
                } else null,
                onConfirmMemory = if (query != null && query.isNotBlank()) {
                    { memoryId, content -> vm.confirmMemory(query, memoryId, content) }
                } else null,
                onClearFacts = { factId -> vm.clearFacts(query, factId) },
                onClearMemory = { vm.clearMemory(query) },
            )
            1 -> StoryMemoryCharactersTab(
                state = state,
                query = query,
                characterStatus = characterStatus.value,
                onRefresh = { characterId -> vm.refreshCharacter(query, characterId) },
                onRebuild = { characterId -> vm.rebuildCharacter(query, characterId) },
                onSaveCharacters = { characters -> vm.saveCharacters(query, characters) },
                onUpdateCharacterCard = { characterId -> vm.updateCharacterCard(query, characterId) },
                onClearLog = { vm.clearCharacterLog(query) },
                onAppendCharacter = { name, description -> vm.appendCharacter(query, name, description) },
            )
            // The pending-review callbacks are method references that take no query, unlike the
            // query-scoped lambdas of the first two tabs.
            2 -> StoryMemoryPendingReviewTab(
                state = state,
                editedPendingMemoryId = text.value,
                onConfirmMemory = vm::confirmPendingMemory,
                onRejectMemory = vm::rejectPendingMemory,
            )
            // text.value is read here as the edited event location, while pages 2 and 4 to 7 read
            // the same string as another field. One shared value therefore feeds whichever tab is
            // shown.
            3 -> StoryMemoryEventsTab(
                state = state,
                editedEventLocation = text.value,
                editedEventSession = editedEventSession.value,
                editedEventWay = editedEventWay.value,
                timeFilter = timeFilter.value,
                eventStatus = updateStatus.value,
                timelineItems = items,
                onFilterClick = { timeFilter.value = it },
                onUpdateEventTimeAndLocation = vm::updateEventTimeAndLocation,
                onSaveEvents = if (query != null && query.isNotBlank()) {
                    { events -> vm.saveEvents(query, events) }
                } else null,
                onClearEvents = if (query != null && query.isNotBlank()) {
                    { vm.clearEvents(query) }
                } else null,
            )
            4 -> StoryMemoryRelationshipsTab(
                state = state,
                editedRelationshipId = text.value,
            )
            5 -> StoryMemoryScenesTab(
                state = state,
                editedPayload = text.value,
            )
            6 -> StoryMemoryChapterIntentTab(
                state = state,
                editedChapterId = text.value,
            )
            // Deleting a preference is wired to rejectPreference, and all three preference actions
            // are method references that do not receive the query.
            7 -> StoryMemoryPreferencesTab(
                state = state,
                editedPreferenceRule = text.value,
                onDeactivatePreference = vm::deactivatePreference,
                onActivatePreference = vm::activatePreference,
                onDeletePreference = vm::rejectPreference,
            )
        }
    }
}
