/*
 * Lays out the story memory workbench: a spinner while loading, otherwise a tab row, an optional
 * filter area and a five-page pager that all share one PagerState. Tabs and swipes move the pager,
 * and the pager's current page decides which filter controls appear and whether swiping is
 * allowed. The search text and the two missing-data flags live in caller-owned MutableState
 * values; the controls here write them and pages 2 and 3 read them, so edits recompose those
 * pages. Page 4 receives the view model, the chapters, the task states and the loading flags taken
 * from state.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryChapterHealthPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryChapterMemoryPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryGroundingImportPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryRelatedChapterDebugPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryRelationshipDebugPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryTaskStatus
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchChapterItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchState
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchVM
import me.quanebex.rikkahub.ui.theme.CustomColors

@Composable
internal fun StoryMemoryWorkbenchContent(
    padding: PaddingValues,
    state: StoryMemoryWorkbenchState,
    pagerState: PagerState,
    chapterSearch: MutableState<String>,
    scope: CoroutineScope,
    filterSummaryMissing: MutableState<Boolean>,
    filterMemoryMissing: MutableState<Boolean>,
    workbenchId: String,
    vm: StoryMemoryWorkbenchVM,
    chapters: List<StoryMemoryWorkbenchChapterItem>,
    chapterMemory: MutableState<JsonObject?>,
    reindexTask: MutableState<StoryMemoryTaskStatus?>,
    memoryTask: MutableState<StoryMemoryTaskStatus?>,
) {
    // Returns early while loading, so neither the tabs nor the pager are composed and the pager
    // state is not read.
    if (state.isLoading) {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
        return
    }
    Column(modifier = Modifier.fillMaxSize().padding(padding)) {
        SecondaryScrollableTabRow(
            selectedTabIndex = pagerState.currentPage,
            containerColor = CustomColors.topBarColors.containerColor,
            edgePadding = 4.dp,
        ) {
            // Creates one tab per pager page, so pageCount must match the pages handled by the
            // when below; a page above 4 would get a tab but render nothing.
            repeat(pagerState.pageCount) { index ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        scope.launch {
                            // Clicks launch in the caller's scope because animateScrollToPage
                            // suspends; the tab row follows once currentPage updates.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                )
            }
        }
        // The first two pages have no chapter filter.
        if (pagerState.currentPage != 0 && pagerState.currentPage != 1) {
            // Shown on page 2 and every later page. The text goes straight into chapterSearch,
            // which pages 2 and 3 read as their query.
            OutlinedTextField(
                value = chapterSearch.value,
                onValueChange = { chapterSearch.value = it },
                label = { Text("章节筛选") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
            // The missing-summary and missing-memory chips appear only on page 3, the only page
            // that takes those flags.
            if (pagerState.currentPage == 3) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each chip flips only its own flag; the two are independent, so both can be
                    // on at once.
                    FilterChip(
                        selected = filterSummaryMissing.value,
                        onClick = { filterSummaryMissing.value = !filterSummaryMissing.value },
                        label = { Text("缺摘要") },
                    )
                    FilterChip(
                        selected = filterMemoryMissing.value,
                        onClick = { filterMemoryMissing.value = !filterMemoryMissing.value },
                        label = { Text("缺记忆") },
                    )
                }
            }
        }
        // Swiping is turned off while page 3 is current, so leaving it needs a tab click; the
        // other pages swipe freely.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = pagerState.currentPage != 3,
        ) { page ->
            when (page) {
                0 -> StoryMemoryChapterHealthPage(
                    vm = vm,
                )
                1 -> StoryMemoryChapterMemoryPage(
                    vm = vm,
                    state = state,
                )
                2 -> StoryMemoryRelatedChapterDebugPage(
                    query = chapterSearch.value,
                )
                3 -> StoryMemoryRelationshipDebugPage(
                    query = chapterSearch.value,
                    filterSummaryMissing = filterSummaryMissing.value,
                    filterMemoryMissing = filterMemoryMissing.value,
                )
                // The loading flags come from state, while the task statuses and chapter memory
                // come from separate MutableState values; they are read here, so a change to any
                // of them recomposes this page.
                4 -> StoryMemoryGroundingImportPage(
                    vm = vm,
                    state = state,
                    workbenchId = workbenchId,
                    chapters = chapters,
                    chapterMemory = chapterMemory.value,
                    relatedLoading = state.loadingRelatedRoles,
                    reindexTask = reindexTask.value,
                    reindexLoading = state.loadingRealGrounding,
                    memoryTask = memoryTask.value,
                    memoryLoading = state.loadingRunMemory,
                )
            }
        }
    }
}
