/*
 * Renders the story memory workbench, a Compose screen with one search field, a tab row and a
 * horizontal pager of eight tabs, each showing a filtered slice of the view model's state.
 * StoryMemoryWorkbenchPage collects that state and two per-session status flows, narrows every
 * list to one conversation when an id is given, and hands the scoped state and shared search text
 * to each tab. User actions travel back up as lambdas that call the view model, usually with the
 * conversation id attached. The timeline tab builds anchors from events that carry a story time;
 * those anchors drive a summary strip, a scrollable list and a draggable side rail, and their
 * indexes are offset by the list's single header item. The small card composables further down
 * render single items and are shared between tabs.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import com.dokar.sonner.ToasterState
import me.quanebex.hugeicons.stroke.QuillWrite01
import me.quanebex.hugeicons.stroke.Refresh01
import me.quanebex.hugeicons.stroke.Stroke
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.StoryMemoryResetScope
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.service.isBranchCompatible
import me.quanebex.rikkahub.ui.components.ai.CharacterCardsContent
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.theme.CustomColors
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Tab titles in pager order. The page numbers hard-coded below depend on this order: page 0 is the
 * overview, and page 3 is the timeline that gets the extra filter chips. Reordering or inserting
 * entries means updating those indexes. The pager's page count is this list's size.
 */
val storyMemoryTabs = listOf("总览", "人物", "待复核", "时间线", "关系", "场景", "章节意图", "用户画像")

/**
 * Top-level screen. It reads the view model state and both status flows, derives a
 * conversation-scoped copy of the state, and keeps the search text and timeline filters here so
 * they survive page switches. It then routes each pager page to its tab composable, binding every
 * callback to the view model together with conversationId.
 */
@OptIn(ExperimentalUuidApi::class, ExperimentalMaterial3Api::class)
@Composable
fun StoryMemoryWorkbenchPage(
    conversationId: String? = null,
    currentBranchPath: List<String> = emptyList(),
    vm: StoryMemoryWorkbenchVM = koinViewModel(),
) {
    // The chat service supplies the per-session status flows below, so both lookups go through the
    // same service instance.
    val chatService = vm.chatService
    val state by vm.state.collectAsStateWithLifecycle()
    // Without a valid conversation id there is no session, so an idle status is shown.
    val storyMemoryStatusFlow: StateFlow<StoryMemoryUpdateStatus> = remember(conversationId) {
        // A null id becomes an empty string, which fails to parse. runCatching turns that failure,
        // and any other malformed id, into null, so the idle branch is chosen instead of an
        // exception.
        val uuid = runCatching { Uuid.parse(conversationId ?: "") }.getOrNull()
        if (uuid == null) {
            MutableStateFlow(StoryMemoryUpdateStatus.Idle)
        } else {
            // The status flow belongs to the session that the chat service returns for this id.
            // Because the block is keyed on conversationId, the lookup runs again only when the id
            // changes, not on every recomposition.
            chatService.getOrCreateSession(uuid).storyMemoryUpdateStatus
        }
    }
    val storyMemoryStatus by storyMemoryStatusFlow.collectAsStateWithLifecycle()
    // This is the same parse-or-idle pattern used for the story memory status, written with let
    // and elvis. A missing or malformed id yields a standalone Idle flow that never changes.
    val characterCardStatusFlow: StateFlow<CharacterCardUpdateStatus> = remember(conversationId) {
        val uuid = runCatching { Uuid.parse(conversationId ?: "") }.getOrNull()
        uuid?.let { chatService.getOrCreateSession(it).characterCardUpdateStatus }
            ?: MutableStateFlow(CharacterCardUpdateStatus.Idle)
    }
    val characterCardStatus by characterCardStatusFlow.collectAsStateWithLifecycle()
    // The toaster is used as a ToasterState so that show() can be called on it when a scan
    // finishes.
    val toaster = LocalToaster.current as ToasterState
    // Holds the total message count of the last scan seen while this screen is open. A non-zero
    // value marks that a scan was observed, so the next Idle produces the completion toast exactly
    // once.
    var lastScanTotal by remember { mutableStateOf(0) }

    // Runs again on every status change. For example, Scanning with 40 messages stores 40; a later
    // Idle shows the toast and resets the value to 0. Statuses other than Scanning and Idle leave
    // the value alone, so Scanning, then another status, then Idle still toasts. An Idle seen
    // without a prior scan shows nothing.
    LaunchedEffect(storyMemoryStatus) {
        when (val status = storyMemoryStatus) {
            is StoryMemoryUpdateStatus.Scanning -> lastScanTotal = status.totalMessages
            StoryMemoryUpdateStatus.Idle -> if (lastScanTotal > 0) {
                toaster.show("剧情记忆整理完成")
                lastScanTotal = 0
            }

            else -> Unit
        }
    }

    // When opened for one conversation, every list is narrowed to that conversation.
    val scopedState = remember(state, conversationId) {
        // A blank id counts the same as no id, so the unfiltered state is shown across all
        // conversations.
        if (!conversationId.isNullOrBlank()) {
            state.copy(
                conversations = state.conversations.filter { it.id == conversationId },
                sceneItems = state.sceneItems.filter { it.conversationId == conversationId },
                relationshipItems = state.relationshipItems.filter { it.conversationId == conversationId },
                storyEvents = state.storyEvents.filter { it.conversationId == conversationId },
                chapters = state.chapters.filter { it.conversationId == conversationId },
                chapterIntents = state.chapterIntents.filter { it.conversationId == conversationId },
                userPreferences = state.userPreferences.filter { it.conversationId == conversationId },
                pendingItems = state.pendingItems.filter { it.conversationId == conversationId },
                characterCards = state.characterCards.filter { it.conversationId == conversationId },
                characterCardsEnabled = state.characterCardsEnabledByConversation[conversationId]
                    ?: state.characterCardsEnabled,
            )
        } else {
            // Without an id, the state object is passed through unchanged, so every tab sees all
            // conversations.
            state
        }
    }
    // The page count comes from the tab list, so each tab title has exactly one page.
    val pagerState = rememberPagerState { storyMemoryTabs.size }
    val pagerScope = rememberCoroutineScope()
    // The large top bar collapses while content scrolls up and expands again at the top. This
    // works because the Scaffold's nestedScroll modifier feeds the content's scroll events to this
    // behavior.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // Saved across configuration changes. One search string feeds every tab that takes searchText,
    // so typing on one tab also filters the others.
    var searchText by rememberSaveable { mutableStateOf("") }
    var importantOnly by rememberSaveable { mutableStateOf(false) }
    var currentBranchOnly by rememberSaveable { mutableStateOf(false) }
    // Hoisted here rather than inside the timeline tab so the chosen time filter survives when the
    // pager disposes that page during swipes.
    var eventTimeFilter by rememberSaveable { mutableStateOf(EventTimeFilter.ALL) }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        containerColor = CustomColors.topBarColors.containerColor,
        topBar = {
            LargeTopAppBar(
                colors = CustomColors.topBarColors,
                scrollBehavior = scrollBehavior,
                title = {
                    Text(if (conversationId.isNullOrBlank()) "剧情记忆" else "当前对话剧情记忆")
                },
                navigationIcon = {
                    BackButton()
                },
            )
        },
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .fillMaxSize(),
        ) {
            // The single search field sits above the tabs. The characters tab receives no search
            // text, so typing has no effect there.
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                placeholder = { Text("搜索记忆") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
            )
            // The selected tab follows pagerState.currentPage, so swiping the pager also moves the
            // tab indicator.
            PrimaryScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                edgePadding = 12.dp,
            ) {
                storyMemoryTabs.forEachIndexed { index, title ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            pagerScope.launch {
                                // animateScrollToPage suspends until the animation ends, which is
                                // why it runs in the remembered coroutine scope instead of
                                // directly in the click handler.
                                pagerState.animateScrollToPage(index)
                            }
                        },
                        text = { Text(text = title, maxLines = 1) },
                    )
                }
            }
            // The importance and branch chips appear only while the timeline page is current.
            // Their values stay saved while hidden and keep filtering events when the user
            // returns.
            if (pagerState.currentPage == 3) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilterChip(
                        selected = importantOnly,
                        onClick = { importantOnly = !importantOnly },
                        label = { Text("仅重要事件") },
                    )
                    FilterChip(
                        selected = currentBranchOnly,
                        onClick = { currentBranchOnly = !currentBranchOnly },
                        label = { Text("仅当前分支") },
                    )
                }
            }

            // weight(1f) gives the pager all height left under the search field, tab row and
            // optional chips. Each page composable therefore fills only that area.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
            ) { page ->
                when (page) {
                    // The overview receives the scoped state, so its counts and chapter list cover
                    // only the current conversation when an id is set.
                    0 -> StoryMemoryOverviewTab(
                        state = scopedState,
                        updateStatus = storyMemoryStatus,
                        searchText = searchText,
                        onUpdateNow = { vm.updateStoryMemory(conversationId) },
                        onStop = { vm.stopStoryMemoryUpdate(conversationId) },
                        onResetMemory = { scopes -> vm.resetStoryMemory(conversationId, scopes) },
                        // Choosing a chapter only moves the highlight, which the tab keeps itself.
                        onSelectChapter = {},
                        onCloseChapter = { vm.closeCurrentChapter(conversationId) },
                        onSetChapterGoal = { goal -> vm.setCurrentChapterGoal(conversationId, goal) },
                        onSaveStoryEpoch = { epoch -> vm.saveStoryEpoch(conversationId, epoch) },
                        onSaveStoryClock = if (conversationId.isNullOrBlank()) {
                            null
                        } else {
                            { storyTime, location -> vm.saveStoryClock(conversationId, storyTime, location) }
                        },
                    )

                    // The characters tab takes the raw conversationId. It shows only a hint when
                    // the id is null or blank.
                    1 -> StoryMemoryCharactersTab(
                        state = scopedState,
                        conversationId = conversationId,
                        updateStatus = characterCardStatus,
                        onToggleEnabled = { enabled -> vm.setCharacterCardsEnabled(conversationId, enabled) },
                        // A card whose id is new is added; a known one is replaced.
                        onSaveCard = { card ->
                            if (scopedState.characterCards.any { it.card.id == card.id }) {
                                vm.updateCharacterCard(conversationId, card)
                            } else {
                                vm.addCharacterCard(conversationId, card)
                            }
                        },
                        onDeleteCard = { card -> vm.removeCharacterCard(conversationId, card) },
                        onToggleCard = { card -> vm.updateCharacterCard(conversationId, card.copy(enabled = !card.enabled)) },
                        onGenerate = { vm.generateCharacterCards(conversationId) },
                        onMoveCard = { from, to -> vm.moveCharacterCard(conversationId, from, to) },
                    )

                    // The pending review callbacks are method references that take only the item,
                    // so no conversation id is passed along.
                    2 -> StoryMemoryPendingReviewTab(
                        state = scopedState,
                        searchText = searchText,
                        onConfirm = vm::approvePendingMemory,
                        onDismiss = vm::rejectPendingMemory,
                    )

                    // The timeline gets both filter chips' values from this screen and the time
                    // filter through onTimeFilterChange, keeping all of its filters owned at page
                    // level.
                    3 -> StoryMemoryEventsTab(
                        state = scopedState,
                        searchText = searchText,
                        importantOnly = importantOnly,
                        currentBranchOnly = currentBranchOnly,
                        timeFilter = eventTimeFilter,
                        updateStatus = storyMemoryStatus,
                        currentBranchPath = currentBranchPath,
                        onTimeFilterChange = { eventTimeFilter = it },
                        onEditEventTime = { item, storyStartTime, locationLabel ->
                            vm.saveEventTime(item, storyStartTime, locationLabel)
                        },
                        onInferEventTimes = { onlyMissing -> vm.inferEventTimes(conversationId, onlyMissing) },
                        onStop = { vm.stopStoryMemoryUpdate(conversationId) },
                    )

                    // Relationship and scene tabs are read-only and take their arguments by
                    // position.
                    4 -> StoryMemoryRelationshipsTab(scopedState, searchText)
                    5 -> StoryMemoryScenesTab(scopedState, searchText)
                    6 -> StoryMemoryChapterIntentTab(
                        state = scopedState,
                        searchText = searchText,
                    )

                    // Preference actions pass only the item id to the view model.
                    7 -> StoryMemoryPreferencesTab(
                        state = scopedState,
                        searchText = searchText,
                        onActivate = { item -> vm.approvePreference(item.id) },
                        onArchive = { item -> vm.archivePreference(item.id) },
                        onReject = { item -> vm.rejectPreference(item.id) },
                    )
                }
            }
        }
    }
}

/**
 * Overview page. It shows scan progress with stop and reset controls, the story clock and epoch
 * editor, three metric cards, the current chapter card and a searchable chapter list. Two dialogs,
 * reset scopes and story clock, are driven by local flags declared at the top.
 */
@Composable
fun StoryMemoryOverviewTab(
    state: StoryMemoryWorkbenchState,
    updateStatus: StoryMemoryUpdateStatus,
    searchText: String,
    onUpdateNow: () -> Unit,
    onStop: () -> Unit,
    onResetMemory: (Set<StoryMemoryResetScope>) -> Unit,
    onSelectChapter: (String) -> Unit,
    onCloseChapter: () -> Unit,
    onSetChapterGoal: (String) -> Unit,
    onSaveStoryEpoch: (String) -> Unit,
    onSaveStoryClock: ((String, String) -> Unit)?,
) {
    // Picks the chapter marked "active". If none is, it takes the last chapter in list order, and
    // null when there are no chapters. This is recomputed only when the chapters list changes.
    val chapter = remember(state.chapters) {
        state.chapters.firstOrNull { it.status == "active" } ?: state.chapters.lastOrNull()
    }
    // Keyed on the picked chapter's id, so when that chapter changes the saved highlight resets to
    // it. Clicking another chapter changes only this local value.
    var selectedChapterId by rememberSaveable(chapter?.id) { mutableStateOf(chapter?.id) }
    // A plain remember, so an open reset dialog closes after a configuration change, unlike the
    // clock dialog flag below, which is saveable.
    var showResetDialog by remember { mutableStateOf(false) }
    // The goal typed into the 当前章节 card, kept until the user changes it.
    val chapterGoalDraft = remember { mutableStateOf("") }
    // Starts from the default scope set. It is not reset when the dialog closes, so reopening the
    // dialog shows the last ticked boxes.
    var resetScopes by remember { mutableStateOf(StoryMemoryResetScope.defaultScopes) }
    // Has no key, so it is seeded from state.storyEpoch only once. Later epoch changes arriving in
    // state do not overwrite what the user has typed.
    var storyEpochDraft by remember { mutableStateOf(state.storyEpoch) }
    // Re-seeded whenever the stored story time or epoch changes. A blank story time falls back to
    // the epoch: with time "" and epoch "E", the draft starts as "E".
    var storyTimeDraft by remember(state.currentStoryTime, state.storyEpoch) {
        mutableStateOf(state.currentStoryTime.ifBlank { state.storyEpoch })
    }
    // Re-seeded from the stored location each time it changes, which discards unsaved edits in the
    // clock dialog.
    var locationDraft by remember(state.currentLocation) { mutableStateOf(state.currentLocation) }
    var showClockDialog by rememberSaveable { mutableStateOf(false) }

    // Reset confirmation dialog, shown only while the flag is set.
    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onResetMemory(resetScopes)
                        showResetDialog = false
                    },
                ) {
                    Text("重置")
                }
            },
            dismissButton = {
                TextButton(onClick = { showResetDialog = false }) {
                    Text("取消")
                }
            },
            title = { Text("重置剧情记忆") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One checkbox row per reset scope entry. Each row is labelled with the enum
                    // constant's name as it stands.
                    StoryMemoryResetScope.entries.forEach { resetScope ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = resetScope in resetScopes,
                                onCheckedChange = { checked ->
                                    resetScopes = if (checked) resetScopes + resetScope else resetScopes - resetScope
                                },
                            )
                            Text(resetScope.name)
                        }
                    }
                }
            },
        )
    }

    // All overview sections are lazy items, so the page scrolls as one column with 12.dp gaps.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            SectionCard("记忆整理") {
                // A Scanning status shows progress and a stop button. Any other status shows the
                // result text, if not Idle, plus the update and reset buttons.
                when (updateStatus) {
                    is StoryMemoryUpdateStatus.Scanning -> {
                        // The chunk step and percent come from helpers that take the Scanning
                        // status. The timeline strip uses the same text format.
                        Text("正在整理 ${storyMemoryChunkStep(updateStatus)} · ${storyMemoryProgressPercent(updateStatus)}%")
                        // The bar's fraction is the percent above over 100, rebuilt with the status.
                        val progress = remember(updateStatus) {
                            `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda109`(updateStatus, 1)
                        }
                        LinearProgressIndicator(
                            progress = { progress() as Float },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Stops the running update for this conversation through the page's onStop
                        // callback.
                        OutlinedButton(onClick = onStop) {
                            Text("停止")
                        }
                    }

                    else -> {
                        // The outcome of the last scan stays until the next one, since nothing
                        // returns the status to Idle.
                        if (updateStatus != StoryMemoryUpdateStatus.Idle) {
                            // storyMemoryStatusText turns the finished or failed status into the
                            // line shown above the buttons.
                            Text(
                                text = storyMemoryStatusText(updateStatus),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Starts a story memory update for the bound conversation, or with a
                            // null id when the page has none.
                            Button(onClick = onUpdateNow) {
                                MemoryActionLabel(Stroke.Refresh01, "立即整理")
                            }
                            // Opens the reset dialog; nothing is reset until its confirm button is
                            // pressed.
                            OutlinedButton(onClick = { showResetDialog = true }) {
                                Text("重置")
                            }
                        }
                    }
                }
            }
        }

        item {
            SectionCard("故事时间") {
                // Shows the stored values, not the drafts, with a placeholder label when either is
                // blank.
                CardHeader("当前故事时间", state.currentStoryTime.ifBlank { "未设定" })
                CardHeader("当前位置", state.currentLocation.ifBlank { "未设定" })
                OutlinedTextField(
                    value = storyEpochDraft,
                    onValueChange = { storyEpochDraft = it },
                    label = { Text("故事纪元") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Saves the current draft as is, even when it is blank or unchanged.
                    TextButton(onClick = { onSaveStoryEpoch(storyEpochDraft) }) {
                        Text("保存纪元")
                    }
                    // The editor is reachable only when the page passed a save callback, which it
                    // does only for a concrete conversation.
                    if (onSaveStoryClock != null) {
                        TextButton(onClick = { showClockDialog = true }) {
                            MemoryActionLabel(Stroke.QuillWrite01, "编辑时间与地点")
                        }
                    }
                }
            }
        }

        // The counts come from the scoped lists but ignore the search text. In single-conversation
        // mode they cover only that conversation.
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OverviewMetricCard("事件", state.storyEvents.size, Modifier.weight(1f))
                OverviewMetricCard("待复核", state.pendingItems.size, Modifier.weight(1f))
                OverviewMetricCard("人物", state.characterCards.size, Modifier.weight(1f))
            }
        }

        item {
            StoryMemoryWorkbenchLambda72(chapter, chapterGoalDraft, onSetChapterGoal, onCloseChapter, 0)()
        }

        item {
            // Chapters match when the search is blank or the text appears in title, goal or
            // summary, ignoring case. This filter is not remembered, so it reruns on every
            // recomposition of this item.
            val chapters = state.chapters.filter { item ->
                searchText.isBlank() ||
                    item.title.contains(searchText, ignoreCase = true) ||
                    item.goal.contains(searchText, ignoreCase = true) ||
                    item.summary.contains(searchText, ignoreCase = true)
            }
            SectionCard("章节") {
                if (chapters.isEmpty()) {
                    // The empty hint and the loop are not exclusive. With no matches only the hint
                    // renders, because the loop then has nothing to draw.
                    EmptyHint("暂无章节")
                }
                chapters.forEach { item ->
                    Surface(
                        onClick = {
                            selectedChapterId = item.id
                            onSelectChapter(item.id)
                        },
                        shape = RoundedCornerShape(12.dp),
                        color = if (item.id == selectedChapterId) {
                            // A translucent fill marks the highlighted chapter; others stay
                            // transparent so only the row's content shows.
                            MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.4f)
                        } else {
                            Color.Transparent
                        },
                    ) {
                        Box(modifier = Modifier.padding(horizontal = 8.dp)) {
                            ChapterOverviewCard(item)
                        }
                    }
                }
                // Only an active picked chapter can be closed. When the pick fell back to the last
                // chapter and its status is anything else, the button is hidden.
                if (chapter != null && chapter.status == "active") {
                    OutlinedButton(onClick = onCloseChapter) {
                        Text("结束当前章节")
                    }
                }
            }
        }
    }

    // Requires both the flag and a callback. The flag is saveable, so after a configuration change
    // the dialog reappears with drafts re-seeded from state.
    if (showClockDialog && onSaveStoryClock != null) {
        AlertDialog(
            onDismissRequest = { showClockDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onSaveStoryClock(storyTimeDraft, locationDraft)
                        showClockDialog = false
                    }
                ) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(onClick = { showClockDialog = false }) {
                    Text("取消")
                }
            },
            title = { Text("编辑故事时间") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = storyTimeDraft,
                        onValueChange = { storyTimeDraft = it },
                        label = { Text("故事时间") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = locationDraft,
                        onValueChange = { locationDraft = it },
                        label = { Text("地点") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }
}

// ── 卡片组件 ────────────────────────────────────────────────────────────────

@Composable
fun SectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Shared container for overview sections. The title is drawn first, and the caller's content
    // runs inside the same Column, so it gets ColumnScope and the same 10.dp spacing.
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            content()
        }
    }
}

/**
 * A label line in the primary color over a secondary line. The row uses SpaceBetween, though it
 * currently holds only the subtitle.
 */
@Composable
fun CardHeader(title: String, subtitle: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * A fixed-height metric tile. The caller passes a weight modifier so three tiles share the row
 * width equally.
 */
@Composable
fun OverviewMetricCard(label: String, value: Int, modifier: Modifier) {
    Card(
        modifier = modifier.height(92.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = value.toString(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }
}

/**
 * Shows chapter number and title, with a placeholder title when blank, a status pill, and goal and
 * summary lines. A blank summary shows a fixed "chapter not finished" note whatever the status is.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChapterOverviewCard(item: BookChapterItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "第 ${item.chapterIndex} 章 · ${item.title.ifBlank { "未命名" }}",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The status string is shown as stored, without any translation to a label.
            MetaPill(item.status)
        }
        if (item.goal.isNotBlank()) {
            Text(
                text = "目标：${item.goal}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (item.summary.isNotBlank()) {
            Text(
                text = "摘要：${item.summary}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Text(
                text = "摘要：本章尚未结束，暂未生成章节摘要。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * A pending memory with type, source conversation, title, summary and meta chips. Both buttons
 * hand the whole item back, leaving the decision to the caller.
 */
@Composable
fun PendingMemoryCard(
    item: StoryMemoryPendingItem,
    onConfirm: (StoryMemoryPendingItem) -> Unit,
    onDismiss: (StoryMemoryPendingItem) -> Unit,
) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CardHeader(item.typeLabel, item.conversationTitle)
            Text(item.title, fontWeight = FontWeight.SemiBold)
            Text(item.summary, color = MaterialTheme.colorScheme.onSurfaceVariant)
            MetaChipRow(item.meta)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { onConfirm(item) }) { Text("确认") }
                TextButton(onClick = { onDismiss(item) }) { Text("忽略") }
            }
        }
    }
}

/**
 * Preference card whose buttons depend on status: candidate gives activate and reject, active
 * gives archive, and archived gives activate again. Any other status, such as rejected, shows no
 * buttons.
 */
@Composable
fun PreferenceCard(
    item: StoryMemoryPreferenceItem,
    onActivate: (StoryMemoryPreferenceItem) -> Unit,
    onArchive: (StoryMemoryPreferenceItem) -> Unit,
    onReject: (StoryMemoryPreferenceItem) -> Unit,
) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CompactPreferenceRow(item)
            if (item.applicability.isNotBlank()) {
                Text(
                    text = "适用：${item.applicability}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Status matching uses exact lowercase strings, the same values profileStatusLabel
                // knows.
                when (item.status) {
                    "candidate" -> {
                        Button(onClick = { onActivate(item) }) { Text("启用") }
                        TextButton(onClick = { onReject(item) }) { Text("拒绝") }
                    }

                    "active" -> TextButton(onClick = { onArchive(item) }) { Text("停用") }
                    "archived" -> TextButton(onClick = { onActivate(item) }) { Text("启用") }
                }
            }
        }
    }
}

/**
 * Wraps the compact chapter intent in a card; the intent list uses this for each current intent.
 */
@Composable
fun ChapterIntentCard(item: StoryMemoryChapterIntentItem) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
        ) {
            CompactChapterIntent(item)
        }
    }
}

/**
 * Shows the relationship target, its conversation and summary. The subject name is omitted because
 * the section heading above already names it.
 */
@Composable
fun RelationshipCard(item: StoryMemoryRelationshipItem) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "→ ${item.targetName}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = item.conversationTitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = item.summary.ifBlank { "暂无关系描述" },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Card wrapper for one scene row in the scenes tab.
 */
@Composable
fun SceneCard(item: StoryMemorySceneItem) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
        ) {
            CompactSceneRow(item)
        }
    }
}

/**
 * The short goal falls back to a placeholder. Required beats and open questions render only when
 * non-empty, because LabeledList returns early on an empty list.
 */
@Composable
fun CompactChapterIntent(item: StoryMemoryChapterIntentItem) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = item.shortGoal.ifBlank { "暂无短期目标" },
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = "${item.conversationTitle} · ${item.updatedAtLabel}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        LabeledList("必经点", item.requiredBeats)
        LabeledList("待确认", item.openQuestions)
    }
}

/**
 * Event title, conversation with its record label, and summary. Blank title and summary get
 * placeholders so the card never collapses to empty lines.
 */
@Composable
fun CompactEventRow(item: StoryMemoryEventItem) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = item.title.ifBlank { "未命名事件" },
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = "${item.conversationTitle} · ${item.createdAtLabel}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = item.summary.ifBlank { "暂无摘要" },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Builds a single line such as "[偏好 / 已生效] text" for a blank category with status "active".
 * Evidence appears only when non-blank.
 */
@Composable
fun CompactPreferenceRow(item: StoryMemoryPreferenceItem) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = "[${item.category.ifBlank { "偏好" }} / ${profileStatusLabel(item.status)}] ${item.preference}",
            style = MaterialTheme.typography.bodyMedium,
        )
        if (item.evidence.isNotBlank()) {
            Text(
                text = "证据：${item.evidence}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The title joins only the non-blank parts with " · ". For example, conversation "A", location ""
 * and time "t" give "A · t". If all three are blank, the placeholder is used.
 */
@Composable
fun CompactSceneRow(item: StoryMemorySceneItem) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        val title = listOf(item.conversationTitle, item.locationLabel, item.timeLabel)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        Text(
            text = title.ifBlank { "未命名场景" },
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleSmall,
        )
        if (item.presentCharacterNames.isNotEmpty()) {
            Text(
                text = item.presentCharacterNames.joinToString("、"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(
            text = item.situationSummary.ifBlank { "暂无局势摘要" },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Emits nothing at all for an empty list, so callers can pass lists unchecked without leaving a
 * stray label.
 */
@Composable
fun LabeledList(label: String, items: List<String>) {
    if (items.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
        items.forEach { entry ->
            Text(
                text = "- $entry",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * An 18.dp icon beside a text label, used inside buttons; the icon has no content description.
 */
@Composable
fun MemoryActionLabel(icon: ImageVector, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(18.dp))
        Text(label)
    }
}

/**
 * Characters page. Without a conversation it shows only a hint, since the cards belong to a single
 * conversation. Otherwise it unwraps each item's card and hands the list, the enabled flag and all
 * callbacks to CharacterCardsContent.
 */
@Composable
fun StoryMemoryCharactersTab(
    state: StoryMemoryWorkbenchState,
    conversationId: String?,
    updateStatus: CharacterCardUpdateStatus,
    onToggleEnabled: (Boolean) -> Unit,
    onSaveCard: (CharacterCard) -> Unit,
    onDeleteCard: (CharacterCard) -> Unit,
    onToggleCard: (CharacterCard) -> Unit,
    onGenerate: () -> Unit,
    onMoveCard: (Int, Int) -> Unit,
) {
    // The early return means none of the callbacks can fire without a conversation id.
    if (conversationId.isNullOrBlank()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        ) {
            item {
                EmptyHint("请从具体对话中查看人物卡")
            }
        }
        return
    }

    // The arguments are positional, so their order must match CharacterCardsContent's parameter
    // order exactly.
    CharacterCardsContent(
        state.characterCards.map { it.card },
        state.characterCardsEnabled,
        Modifier.fillMaxSize(),
        onToggleEnabled,
        onSaveCard,
        onDeleteCard,
        onToggleCard,
        onGenerate,
        onMoveCard,
        updateStatus,
    )
}

/**
 * Pending review page. Items match on conversation title, type label, title, summary or any meta
 * entry, ignoring case.
 */
@Composable
fun StoryMemoryPendingReviewTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
    onConfirm: (StoryMemoryPendingItem) -> Unit,
    onDismiss: (StoryMemoryPendingItem) -> Unit,
) {
    // Keyed on the list and the search text, so filtering reruns only when either changes.
    val filtered = remember(state.pendingItems, searchText) {
        state.pendingItems.filter { item ->
            searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.typeLabel.contains(searchText, ignoreCase = true) ||
                item.title.contains(searchText, ignoreCase = true) ||
                item.summary.contains(searchText, ignoreCase = true) ||
                item.meta.any { it.contains(searchText, ignoreCase = true) }
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (filtered.isEmpty()) {
            item { EmptyHint("暂无待复核记忆") }
        } else {
            items(filtered) { item ->
                PendingMemoryCard(item = item, onConfirm = onConfirm, onDismiss = onDismiss)
            }
        }
    }
}

/**
 * Chapter intent page. Only intents marked current are kept, and the search then matches
 * conversation title, short goal, required beats or open questions.
 */
@Composable
fun StoryMemoryChapterIntentTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
) {
    val filtered = remember(state.chapterIntents, searchText) {
        state.chapterIntents.filter { it.isCurrent }.filter { item ->
            searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.shortGoal.contains(searchText, ignoreCase = true) ||
                item.requiredBeats.any { it.contains(searchText, ignoreCase = true) } ||
                item.openQuestions.any { it.contains(searchText, ignoreCase = true) }
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (filtered.isEmpty()) {
            item { EmptyHint("暂无当前章节意图") }
        } else {
            items(filtered) { item -> ChapterIntentCard(item) }
        }
    }
}

/**
 * Preference page. The search covers conversation title, category, preference, applicability and
 * evidence; a blank search keeps every preference whatever its status.
 */
@Composable
fun StoryMemoryPreferencesTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
    onActivate: (StoryMemoryPreferenceItem) -> Unit,
    onArchive: (StoryMemoryPreferenceItem) -> Unit,
    onReject: (StoryMemoryPreferenceItem) -> Unit,
) {
    val filtered = remember(searchText, state.userPreferences) {
        state.userPreferences.filter { item ->
            searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.category.contains(searchText, ignoreCase = true) ||
                item.preference.contains(searchText, ignoreCase = true) ||
                item.applicability.contains(searchText, ignoreCase = true) ||
                item.evidence.contains(searchText, ignoreCase = true)
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (filtered.isEmpty()) {
            item { EmptyHint("暂无用户画像") }
        } else {
            items(filtered) { item ->
                PreferenceCard(item = item, onActivate = onActivate, onArchive = onArchive, onReject = onReject)
            }
        }
    }
}

/**
 * Relationship page. Matches are grouped by subject name, and blank names share one placeholder
 * group.
 */
@Composable
fun StoryMemoryRelationshipsTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
) {
    val filtered = remember(searchText, state.relationshipItems) {
        state.relationshipItems.filter { item ->
            searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.subjectName.contains(searchText, ignoreCase = true) ||
                item.targetName.contains(searchText, ignoreCase = true) ||
                item.summary.contains(searchText, ignoreCase = true)
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (filtered.isEmpty()) {
            item { EmptyHint("暂无人物关系") }
        } else {
            // groupBy keeps the order in which subjects first appear. Each group becomes one lazy
            // item, so a long group is composed all at once.
            filtered.groupBy { it.subjectName.ifBlank { "未命名角色" } }.forEach { (subject, relationships) ->
                item { RelationshipSubjectSection(subject, relationships) }
            }
        }
    }
}

/**
 * Scene page. Scenes match on conversation title, location, situation summary or any present
 * character name; the time label is not searched.
 */
@Composable
fun StoryMemoryScenesTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
) {
    val filtered = remember(state.sceneItems, searchText) {
        state.sceneItems.filter { item ->
            searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.locationLabel.contains(searchText, ignoreCase = true) ||
                item.situationSummary.contains(searchText, ignoreCase = true) ||
                item.presentCharacterNames.any { it.contains(searchText, ignoreCase = true) }
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (filtered.isEmpty()) {
            item { EmptyHint("暂无场景记录") }
        } else {
            items(filtered) { item -> SceneCard(item) }
        }
    }
}

/**
 * Timeline page. It filters events by search, importance, branch and time, then lists them after
 * one header item. A side rail, built from the timed events, scrolls the list while it is dragged.
 */
@Composable
fun StoryMemoryEventsTab(
    state: StoryMemoryWorkbenchState,
    searchText: String,
    importantOnly: Boolean,
    currentBranchOnly: Boolean,
    timeFilter: EventTimeFilter,
    updateStatus: StoryMemoryUpdateStatus,
    currentBranchPath: List<String>,
    onTimeFilterChange: (EventTimeFilter) -> Unit,
    onEditEventTime: (StoryMemoryEventItem, String, String) -> Unit,
    onInferEventTimes: (Boolean) -> Unit,
    onStop: () -> Unit,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Every input that affects the result is a key, including the branch path, so the list is
    // rebuilt whenever any filter changes.
    val events = remember(searchText, state.storyEvents, importantOnly, currentBranchOnly, timeFilter, currentBranchPath) {
        state.storyEvents.filter { item ->
            val matchesSearch = searchText.isBlank() ||
                item.conversationTitle.contains(searchText, ignoreCase = true) ||
                item.title.contains(searchText, ignoreCase = true) ||
                item.summary.contains(searchText, ignoreCase = true) ||
                item.charactersInvolved.any { it.contains(searchText, ignoreCase = true) }
            // Importance 2 or higher counts as important when that chip is on.
            val matchesImportance = !importantOnly || item.importance >= 2
            // When the branch chip is on, isBranchCompatible decides whether the event's branch
            // path belongs with the current path.
            val matchesBranch = !currentBranchOnly || isBranchCompatible(item.branchPath, currentBranchPath)
            // TIMED keeps events with a non-blank story start time, and UNTIMED keeps the rest.
            val matchesTime = when (timeFilter) {
                EventTimeFilter.ALL -> true
                EventTimeFilter.TIMED -> item.storyStartTime.isNotBlank()
                EventTimeFilter.UNTIMED -> item.storyStartTime.isBlank()
            }
            matchesSearch && matchesImportance && matchesBranch && matchesTime
        }
    }
    // Counted over the already filtered events, so under the UNTIMED filter this is always 0.
    val timedCount = remember(events) { events.count { it.storyStartTime.isNotBlank() } }
    // The summary strip shows at most six evenly spaced anchors.
    val summaryAnchors = remember(events) {
        // Built from the filtered events. Events without a story time produce no anchor, so a
        // filtered list can have none.
        val anchors = buildTimelineRailAnchors(events)
        if (anchors.size <= 6) {
            // With six or fewer anchors all are kept, minus later ones that repeat an earlier
            // label.
            anchors.distinctBy { it.label }
        } else {
            // Samples six positions across the anchors. With 11 anchors, last is 10 and the picks
            // are 0, 2, 4, 6, 8 and 10. With 7, last is 6 and the picks are 0, 1, 2, 3, 4 and 6.
            // Repeated labels are still removed, so fewer than six chips can show.
            val last = anchors.size - 1
            listOf(0, last / 5, last * 2 / 5, last * 3 / 5, last * 4 / 5, last)
                .distinct()
                .map { anchors[it] }
                .distinctBy { it.label }
        }
    }
    // The rail uses every anchor, not the sampled six.
    val railAnchors = remember(events) { buildTimelineRailAnchors(events) }
    // Converted once per composition and used only to clamp the rail's preview card offset.
    val railCardHeightPx = with(LocalDensity.current) { 132.dp.toPx() }
    // The active anchor is the last one whose list index is at or before the first visible item.
    // With anchors at 2, 5 and 9 and first visible 6, it is 5; at first visible 0 or 1, none
    // qualifies and the first anchor is used. derivedStateOf recomposes only when that result
    // changes.
    val activeAnchor by remember(railAnchors) {
        derivedStateOf {
            railAnchors.lastOrNull { it.index <= listState.firstVisibleItemIndex } ?: railAnchors.firstOrNull()
        }
    }
    // Hover and drag offset are reset when the anchors change, so a stale anchor from an earlier
    // list is never shown.
    var hoveredAnchor by remember(railAnchors) { mutableStateOf<TimelineAnchor?>(null) }
    var railDragOffset by remember(railAnchors) { mutableStateOf<Float?>(null) }
    // Not keyed, so the dragging flag survives anchor changes; it only changes through the rail's
    // callbacks.
    var railDragging by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        // The extra end padding keeps cards out from under the rail, which is laid on top of the
        // list at the right edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(start = 12.dp, top = 4.dp, end = 28.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Exactly one header item, so anchor indexes (1-based) line up with list positions.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TimelineSummaryStrip(
                        eventCount = events.size,
                        timedCount = timedCount,
                        anchors = summaryAnchors,
                        updateStatus = updateStatus,
                        onAnchorClick = { anchor ->
                            scope.launch { listState.animateScrollToItem(anchor.index) }
                        },
                        onInferTimes = onInferEventTimes,
                        onStop = onStop,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per filter value. The chosen filter is reported up and comes
                        // back as timeFilter.
                        EventTimeFilter.entries.forEach { filter ->
                            FilterChip(
                                selected = filter == timeFilter,
                                onClick = { onTimeFilterChange(filter) },
                                label = {
                                    Text(
                                        when (filter) {
                                            EventTimeFilter.ALL -> "全部"
                                            EventTimeFilter.TIMED -> "已标注时间"
                                            EventTimeFilter.UNTIMED -> "未标注时间"
                                        }
                                    )
                                },
                            )
                        }
                    }
                    // The note about untimed events appears only under the UNTIMED filter.
                    if (timeFilter == EventTimeFilter.UNTIMED) {
                        UntimedTimelineHeader()
                    }
                }
            }
            // The empty hint takes the place of the rows. Since events is empty, no anchors exist
            // and the rail is hidden as well.
            if (events.isEmpty()) {
                item { EmptyHint("没有符合条件的事件") }
            } else {
                // index is the event's 0-based position in the filtered list and sets the card
                // side. Its list position is index plus 1.
                itemsIndexed(events) { index, item ->
                    TimelineTreeEventRow(index = index, item = item, onEditEventTime = onEditEventTime)
                }
            }
        }

        // The rail is drawn only when at least one filtered event has a story time.
        if (railAnchors.isNotEmpty()) {
            TimelineQuickRail(
                modifier = Modifier.align(Alignment.CenterEnd),
                anchors = railAnchors,
                activeAnchor = activeAnchor,
                hoveredAnchor = hoveredAnchor,
                dragOffset = railDragOffset,
                dragging = railDragging,
                onDraggingChange = { dragging ->
                    railDragging = dragging
                    if (!dragging) {
                        // Clearing the offset and hover when dragging ends hides the preview card
                        // and hands the highlight back to the scroll-based active anchor.
                        railDragOffset = null
                        hoveredAnchor = null
                    }
                },
                onDrag = { offsetY, railHeight ->
                    railDragOffset = offsetY.coerceIn(0f, (railHeight - railCardHeightPx).coerceAtLeast(0f))
                    val fraction = (offsetY / railHeight.coerceAtLeast(1f)).coerceIn(0f, 1f)
                    val anchor = railAnchors[(fraction * railAnchors.lastIndex).roundToInt()]
                    hoveredAnchor = anchor
                    listState.requestScrollToItem(anchor.index)
                },
            )
        }
    }
}

/**
 * Header strip with event counts, scan progress or time inference buttons, and one chip per
 * summary anchor. Tapping a chip asks the caller to scroll to that anchor.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TimelineSummaryStrip(
    eventCount: Int,
    timedCount: Int,
    anchors: List<TimelineAnchor>,
    updateStatus: StoryMemoryUpdateStatus,
    onAnchorClick: (TimelineAnchor) -> Unit,
    onInferTimes: (Boolean) -> Unit,
    onStop: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.72f),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "共 $eventCount 个事件 · 已标注时间 $timedCount 个",
                style = MaterialTheme.typography.labelLarge,
            )
            // While scanning, the infer buttons are replaced by progress text and a stop button,
            // so a second inference cannot start from here.
            if (updateStatus is StoryMemoryUpdateStatus.Scanning) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "正在整理 ${storyMemoryChunkStep(updateStatus)} · ${storyMemoryProgressPercent(updateStatus)}%",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = onStop) { Text("停止") }
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // true fills in only missing times; false re-infers every event's time.
                    TextButton(onClick = { onInferTimes(true) }) { Text("补全缺失时间") }
                    TextButton(onClick = { onInferTimes(false) }) { Text("重新推断全部") }
                }
            }
            // Hidden when no filtered event has a story time.
            if (anchors.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    anchors.forEach { anchor ->
                        AssistChip(
                            onClick = { onAnchorClick(anchor) },
                            label = { Text(anchor.label) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One timeline row made of card, spine and time label. Even indexes put the card first and odd
 * ones mirror the order, with each side taking half of the remaining width.
 */
@Composable
fun TimelineTreeEventRow(
    index: Int,
    item: StoryMemoryEventItem,
    onEditEventTime: (StoryMemoryEventItem, String, String) -> Unit,
) {
    // Cards alternate sides of the spine.
    val cardOnStart = index % 2 == 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (cardOnStart) {
            TimelineEventCard(item, Modifier.weight(1f), onEditEventTime)
            // The spine is drawn muted for untimed events, so gaps in the story clock are visible
            // along the line.
            TimelineSpine(item.storyStartTime.isBlank(), Modifier.width(36.dp))
            TimelineTimeLabel(item, Modifier.weight(1f), alignEnd = false)
        } else {
            TimelineTimeLabel(item, Modifier.weight(1f), alignEnd = true)
            TimelineSpine(item.storyStartTime.isBlank(), Modifier.width(36.dp))
            TimelineEventCard(item, Modifier.weight(1f), onEditEventTime)
        }
    }
}

/**
 * Event card that opens a time and location editor when tapped. It reports edits through
 * onEditEventTime and closes the editor after saving.
 */
@Composable
fun TimelineEventCard(
    item: StoryMemoryEventItem,
    modifier: Modifier,
    onEditEventTime: (StoryMemoryEventItem, String, String) -> Unit,
) {
    // Keyed on the event id, so a row slot reused for a different event starts with its dialog
    // closed.
    var showEditDialog by rememberSaveable(item.id) { mutableStateOf(false) }
    Card(
        modifier = modifier.widthIn(min = 0.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showEditDialog = true }
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            CompactEventRow(item)
            MetaChipRow(item.charactersInvolved)
        }
    }
    if (showEditDialog) {
        // Dismiss only closes the dialog. Confirm saves through the caller and then closes it.
        EventTimeEditDialog(
            item = item,
            onDismiss = { showEditDialog = false },
            onConfirm = { storyStartTime, locationLabel ->
                onEditEventTime(item, storyStartTime, locationLabel)
                showEditDialog = false
            },
        )
    }
}

/**
 * Edits one event's story time and location. Closing the dialog is left to the caller's callbacks.
 */
@Composable
fun EventTimeEditDialog(
    item: StoryMemoryEventItem,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    // The drafts are keyed on id and stored value. If the stored time or location changes while
    // the dialog is open, the draft is replaced by the new value.
    var storyStartTime by remember(item.id, item.storyStartTime) { mutableStateOf(item.storyStartTime) }
    var locationLabel by remember(item.id, item.locationLabel) { mutableStateOf(item.locationLabel) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(storyStartTime, locationLabel) }) {
                Text("保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text("编辑事件时间") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = item.title.ifBlank { "未命名事件" },
                    style = MaterialTheme.typography.titleSmall,
                )
                OutlinedTextField(
                    value = storyStartTime,
                    onValueChange = { storyStartTime = it },
                    label = { Text("故事时间") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = locationLabel,
                    onValueChange = { locationLabel = it },
                    label = { Text("地点") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

/**
 * Draws a vertical line through the centre of its box and a 14.dp dot 18.dp from the top. Untimed
 * events use the muted outline colors.
 */
@Composable
fun TimelineSpine(untimed: Boolean, modifier: Modifier) {
    val lineColor = if (untimed) {
        MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f)
    } else {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.48f)
    }
    val dotColor = if (untimed) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.primary
    Box(
        modifier = modifier
            .heightIn(min = 120.dp)
            .drawBehind {
                drawLine(
                    color = lineColor,
                    start = Offset(size.width / 2f, 0f),
                    end = Offset(size.width / 2f, size.height),
                    strokeWidth = 2.dp.toPx(),
                )
            },
        contentAlignment = Alignment.TopCenter,
    ) {
        Surface(
            modifier = Modifier
                .padding(top = 18.dp)
                .size(14.dp),
            shape = CircleShape,
            color = dotColor,
        ) {}
    }
}

/**
 * Shows story time, or a placeholder in a muted color when it is blank, then the location if
 * present and the record label. alignEnd mirrors the alignment for rows where the label is on the
 * start side.
 */
@Composable
fun TimelineTimeLabel(item: StoryMemoryEventItem, modifier: Modifier, alignEnd: Boolean) {
    Column(
        modifier = modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start,
    ) {
        Text(
            text = item.storyStartTime.ifBlank { "未标注故事时间" },
            color = if (item.storyStartTime.isBlank()) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.primary
            },
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            style = MaterialTheme.typography.labelMedium,
        )
        if (item.locationLabel.isNotBlank()) {
            Text(
                text = item.locationLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(
            text = "记录 ${item.createdAtLabel}",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Banner shown above untimed events, prompting the user to tap a card to add a time.
 */
@Composable
fun UntimedTimelineHeader() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.48f),
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Text(
            text = "以下事件尚未标注故事时间，可点击卡片补充。",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Vertical rail with one dot per anchor. A drag reports the finger's position and the rail height
 * to onDrag, and a preview card with the hovered anchor follows the finger.
 */
@Composable
fun TimelineQuickRail(
    modifier: Modifier,
    anchors: List<TimelineAnchor>,
    activeAnchor: TimelineAnchor?,
    hoveredAnchor: TimelineAnchor?,
    dragOffset: Float?,
    dragging: Boolean,
    onDraggingChange: (Boolean) -> Unit,
    onDrag: (Float, Float) -> Unit,
) {
    // The hovered anchor wins over the scroll-based one. When both are null or missing, indexOf
    // gives -1, which is raised to 0 so the first dot is highlighted.
    val selectedIndex = anchors.indexOf(hoveredAnchor ?: activeAnchor).coerceAtLeast(0)
    val trackColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)
    val primaryColor = MaterialTheme.colorScheme.primary
    val density = LocalDensity.current
    // Magnification, card fade and card scale all animate on the same condition, so they move
    // together when a drag starts over an anchor.
    val fisheyeProgress by animateFloatAsState(
        targetValue = if (dragging && hoveredAnchor != null) 1f else 0f,
        label = "timeline_rail_fisheye_progress",
    )
    val cardAlpha by animateFloatAsState(
        targetValue = if (dragging && hoveredAnchor != null) 1f else 0f,
        label = "timeline_rail_card_alpha",
    )
    val cardScale by animateFloatAsState(
        targetValue = if (dragging && hoveredAnchor != null) 1f else 0.9f,
        label = "timeline_rail_card_scale",
    )
    BoxWithConstraints(
        modifier = modifier
            .width(34.dp)
            .fillMaxHeight()
            .padding(top = 8.dp, end = 2.dp, bottom = 18.dp),
    ) {
        // The height left after the rail's padding. Dot positions and the drag fraction are both
        // measured against it.
        val railHeightPx = with(density) { maxHeight.toPx() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(anchors, railHeightPx) {
                    detectVerticalDragGestures(
                        onDragStart = { offset ->
                            onDraggingChange(true)
                            onDrag(offset.y, railHeightPx)
                        },
                        onDragEnd = { onDraggingChange(false) },
                        onDragCancel = { onDraggingChange(false) },
                        onVerticalDrag = { change, _ ->
                            change.consume()
                            onDrag(change.position.y, railHeightPx)
                        },
                    )
                }
                .drawBehind {
                    val centerX = size.width / 2f
                    drawLine(
                        color = trackColor,
                        start = Offset(centerX, 0f),
                        end = Offset(centerX, size.height),
                        strokeWidth = 2.dp.toPx(),
                    )
                    // Dots near the selected anchor grow while dragging.
                    anchors.forEachIndexed { index, _ ->
                        val y = if (anchors.size <= 1) 0f else size.height * index / anchors.lastIndex
                        val distance = abs(index - selectedIndex)
                        // With full magnification, the selected dot doubles in size, neighbours at
                        // distance 1 and 2 get 1.67 and 1.33 times, and dots 3 or more away stay
                        // at 1. A base radius of 3.dp therefore peaks at 6.dp.
                        val boost = 1f + fisheyeProgress * (3 - distance).coerceAtLeast(0) / 3f
                        drawCircle(
                            color = if (index == selectedIndex) primaryColor else trackColor,
                            radius = 3.dp.toPx() * boost,
                            center = Offset(centerX, y),
                        )
                    }
                },
        )
        // The preview card exists only while dragging over an anchor with an offset set.
        if (dragging && hoveredAnchor != null && dragOffset != null) {
            Surface(
                modifier = Modifier
                    .wrapContentSize(align = Alignment.TopEnd, unbounded = true)
                    .offset { IntOffset(x = -40.dp.roundToPx(), y = dragOffset.roundToInt()) }
                    .graphicsLayer {
                        // Reading the animated values inside the graphicsLayer block applies them
                        // at draw time, without recomposing the card each frame.
                        alpha = cardAlpha
                        scaleX = cardScale
                        scaleY = cardScale
                    },
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHighest,
                shadowElevation = 4.dp,
            ) {
                Column(
                    modifier = Modifier
                        .width(140.dp)
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = hoveredAnchor.label,
                        color = primaryColor,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(
                        text = hoveredAnchor.title,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * A fully rounded pill used for chapter status.
 */
@Composable
fun MetaPill(text: String) {
    Surface(
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * A rounded chip with the given text, used in meta and character rows.
 */
@Composable
fun MetaChip(text: String) {
    Surface(color = MaterialTheme.colorScheme.surfaceContainerHigh, shape = RoundedCornerShape(999.dp)) {
        Text(text = text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
    }
}

/**
 * Drops blank entries and emits nothing when none remain. The remaining chips wrap onto new lines
 * with 8.dp gaps.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MetaChipRow(items: List<String>) {
    val visible = items.filter { it.isNotBlank() }
    if (visible.isEmpty()) return
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        visible.forEach { MetaChip(it) }
    }
}

/**
 * A subject heading followed by every relationship card for that subject, composed eagerly inside
 * one lazy item.
 */
@Composable
fun RelationshipSubjectSection(
    title: String,
    items: List<StoryMemoryRelationshipItem>,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        items.forEach { item -> RelationshipCard(item) }
    }
}

/**
 * Muted body text used as the empty state in every list.
 */
@Composable
fun EmptyHint(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Maps the known status strings to labels. Any other non-blank value is shown as is, and a blank
 * value becomes the unknown label.
 */
fun profileStatusLabel(status: String): String = when (status) {
    "archived" -> "已停用"
    "active" -> "已生效"
    "rejected" -> "已拒绝"
    "candidate" -> "候选"
    else -> status.ifBlank { "未知" }
}

// Anchor indexes are 1-based because the events list starts with one header item.
fun buildTimelineRailAnchors(items: List<StoryMemoryEventItem>): List<TimelineAnchor> =
    items.mapIndexedNotNull { index, item ->
        val timedLabel = item.storyStartTime.takeIf { it.isNotBlank() }?.trim()?.let { raw ->
            if (raw.length > 10) {
                // Longer values have every 'T' replaced by a space, a leading four digits and dash
                // removed, and the result cut to 16 characters. For example, a value shaped like
                // YYYY-MM-DDThh:mm:ss becomes MM-DD hh:mm:ss.
                raw.replace('T', ' ').replace(Regex("^\\d{4}-"), "").take(16)
            } else {
                // Values of 10 characters or fewer are kept exactly as trimmed.
                raw
            }
        } ?: return@mapIndexedNotNull null
        // Untimed events return null above and get no anchor, so anchor indexes can skip numbers.
        // Each index is still the event's filtered position plus 1.
        TimelineAnchor(
            label = timedLabel,
            index = index + 1,
            title = item.title.ifBlank { "未命名事件" },
            summary = item.summary,
        )
    }
