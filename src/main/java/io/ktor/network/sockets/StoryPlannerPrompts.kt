@file:JvmName("CIOReaderKt")

package io.ktor.network.sockets

import androidx.compose.foundation.AndroidEdgeEffectOverscrollEffect
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.snapping.SnapFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.foundation.lazy.layout.NearestRangeKeyIndexMap
import androidx.compose.foundation.lazy.layout.lazyLayoutBeyondBoundsModifier
import androidx.compose.foundation.lazy.layout.lazyLayoutSemantics
import androidx.compose.foundation.pager.LazyLayoutSemanticState
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerBeyondBoundsState
import androidx.compose.foundation.pager.PagerBringIntoViewSpec
import androidx.compose.foundation.pager.PagerLayoutIntervalContent
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.PagerWrapperFlingBehavior
import androidx.compose.foundation.pager.rememberPagerMeasurePolicy
import androidx.compose.foundation.scrollableArea
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.pageLeft
import androidx.compose.ui.semantics.pageRight
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.write
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.model.CarefulPacingGranularity
import me.quanebex.rikkahub.data.model.StoryPacingMode
import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.data.model.StoryUserIntentKind
import java.nio.channels.ReadableByteChannel

@Composable
fun Pager(
    modifier: Modifier,
    state: PagerState,
    contentPadding: PaddingValues,
    flingBehavior: SnapFlingBehavior,
    userScrollEnabled: Boolean,
    overscrollEffect: AndroidEdgeEffectOverscrollEffect,
    beyondViewportPageCount: Int,
    pageSpacing: Dp,
    pageSize: PageSize.Fill,
    nestedScrollConnection: NestedScrollConnection,
    verticalAlignment: BiasAlignment.Vertical,
    snapPosition: SnapPosition.Start,
    content: @Composable PagerScope.(page: Int) -> Unit,
) {
    val horizontalAlignment = Alignment.CenterHorizontally
    // A negative count throws IllegalArgumentException before anything is remembered or laid out.
    require(beyondViewportPageCount >= 0) {
        "beyondViewportPageCount should be greater than or equal to 0, you selected $beyondViewportPageCount"
    }
    // A lambda rather than a value, so pageCount is read at the time it is used. It is re-created
    // only when the state object changes.
    val itemPageCount = remember(state) { { state.pageCount } }

    val latestContent = rememberUpdatedState(newValue = content)
    val latestKey = rememberUpdatedState<((index: Int) -> Any)?>(null)
    val pagerItemProvider = remember(state, latestContent, latestKey, itemPageCount) {
        // Referential equality means any new content lambda, key lambda or page count yields a new
        // interval content, even if it would compare equal.
        val intervalContentState = derivedStateOf(referentialEqualityPolicy()) {
            PagerLayoutIntervalContent(latestContent.value, latestKey.value, itemPageCount())
        }
        // Rebuilt whenever the interval content or state.nearestRange changes, so the key-to-index
        // map tracks the pages near the current position.
        val itemProviderState = derivedStateOf(referentialEqualityPolicy()) {
            val intervalContent = intervalContentState.value
            PagerLazyLayoutItemProvider(
                state = state,
                intervalContent = intervalContent,
                keyIndexMap = NearestRangeKeyIndexMap(state.nearestRange, intervalContent)
            )
        }
        // Passes a getter rather than the provider itself, so readers such as the measure policy
        // and semantics pick up the current derived value.
        itemProviderState::value
    }
    val coroutineScope = rememberCoroutineScope()
    val measurePageCount = remember(state) { { state.pageCount } }

    val measurePolicy = rememberPagerMeasurePolicy(
        state = state,
        contentPadding = contentPadding,
        reverseLayout = false,
        orientation = Orientation.Horizontal,
        beyondViewportPageCount = beyondViewportPageCount,
        pageSpacing = pageSpacing,
        pageSize = pageSize,
        horizontalAlignment = horizontalAlignment,
        verticalAlignment = verticalAlignment,
        itemProviderLambda = pagerItemProvider,
        snapPosition = snapPosition,
        coroutineScope = coroutineScope,
        pageCount = measurePageCount
    )

    val semanticState = remember(state, false) { LazyLayoutSemanticState(state, false) }

    // A new wrapper is made only when the state or the fling behaviour instance changes.
    val wrappedFlingBehaviorState = remember(state, flingBehavior) {
        PagerWrapperFlingBehavior(flingBehavior, state)
    }

    val parentBringIntoViewSpec = LocalBringIntoViewSpec.current
    val verticalLayoutDirection = LocalLayoutDirection.current
    val pagerBringIntoViewSpec = remember(state, parentBringIntoViewSpec, verticalLayoutDirection) {
        PagerBringIntoViewSpec(
            state,
            parentBringIntoViewSpec,
            verticalLayoutDirection
        )
    }

    // Beyond-bounds handling is attached only while user scrolling is enabled; otherwise a plain
    // Modifier is used.
    val beyondBoundsModifier = if (userScrollEnabled) {
        remember(state, beyondViewportPageCount) {
            PagerBeyondBoundsState(state, beyondViewportPageCount)
        }.let { lazyLayoutBeyondBoundsModifier(it, state.beyondBoundsInfo, Orientation.Horizontal) }
    } else {
        Modifier
    }

    LazyLayout(
        itemProvider = pagerItemProvider,
        modifier = modifier
            .then(state.remeasurementModifier)
            .then(state.awaitLayoutModifier)
            .lazyLayoutSemantics(pagerItemProvider, semanticState, Orientation.Horizontal, userScrollEnabled)
            .then(
                other = if (userScrollEnabled) Modifier.semantics(mergeDescendants = false) {
                    // Accessibility paging moves one page back or forward
                    pageLeft {
                        // Returning false on the first page reports the action as not handled.
                        // True is returned as soon as the animation is launched, before it
                        // finishes.
                        if (state.canScrollBackward) {
                            coroutineScope.launch { state.animateScrollToPage(state.currentPage - 1) }
                            true
                        } else {
                            false
                        }
                    }
                    pageRight {
                        if (state.canScrollForward) {
                            coroutineScope.launch { state.animateScrollToPage(state.currentPage + 1) }
                            true
                        } else {
                            false
                        }
                    }
                } else Modifier
            )
            .then(beyondBoundsModifier)
            .scrollableArea(
                state,
                Orientation.Horizontal,
                overscrollEffect,
                userScrollEnabled,
                wrappedFlingBehaviorState,
                state.internalInteractionSource,
                pagerBringIntoViewSpec
            )
            .then(
                Modifier.pointerInput(state) {
                    // Records how far the pointer travelled between down and up
                    awaitEachGesture {
                        // Listens on the Initial pass with requireUnconsumed = false and never
                        // consumes anything. The recording therefore sees gestures that children
                        // or the scroll handler take, and it does not take them away.
                        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        var event = awaitPointerEvent(pass = PointerEventPass.Initial)
                        // The gesture ends only when every pointer has lifted. With two fingers
                        // down, lifting one keeps the loop waiting.
                        while (!event.changes.all { it.changedToUp() }) {
                            event = awaitPointerEvent(pass = PointerEventPass.Initial)
                        }
                        // After the loop every pointer is up, so this final event holds the lift
                        // position. The difference runs from the first down to the first change's
                        // up position, e.g. down at (300, 40) and up at (120, 44) stores (-180,
                        // 4).
                        state.upDownDifference = event.changes[0].position - down.position
                    }
                }
            )
            .nestedScroll(nestedScrollConnection),
        measurePolicy = measurePolicy,
        prefetchState = state.prefetchState
    )
}

/**
 * Returns whatever channel.read last gave. For a ReadableByteChannel that is -1 at end of stream
 * and may be 0 when nothing is available.
 */
internal suspend fun ByteWriteChannel.readFrom(channel: ReadableByteChannel): Int {
    var count = 0
    write { buffer ->
        count = channel.read(buffer)
    }
    return count
}

/**
 * Returns an empty string when nothing applies. For ActionInstruction input the constraint's
 * speaker, lines and note are all left out, even if set.
 */
fun clarificationPromptBlock(input: StoryPlannerInput): String {
    return buildString {
        if (input.inputConstraint.kind != StoryUserIntentKind.ActionInstruction) {
            append("- 当前输入语义：${input.inputConstraint.kind}\n")
            input.inputConstraint.speaker.takeIf { it.isNotBlank() }?.let {
                append("- 指定说话角色：$it\n")
            }
            if (input.inputConstraint.mustIncludeLines.isNotEmpty()) {
                append("- 以下内容必须原样写进正文，不能只概括其含义：\n")
                input.inputConstraint.mustIncludeLines.forEach { line ->
                    append("  - ").append(line).append('\n')
                }
                // Attached only when there are lines, so the instruction to start from the current
                // scene never appears without something to include.
                append("- 写作必须从当前场景开始，把这些内容自然包含进去；不要默认这些内容已经发生并接着往后写。\n")
            }
            input.inputConstraint.note.takeIf { it.isNotBlank() }?.let {
                append("- 额外说明：$it\n")
            }
        }
        if (input.clarificationGuidance.isNotBlank()) {
            append("- 已确认澄清指引：").append(input.clarificationGuidance).append('\n')
        }
        if (input.pacingMode == StoryPacingMode.Careful) {
            // Used as an expression, so the when must cover every granularity. A new enum value
            // will not compile until it gets a label here.
            val granularityText = when (input.carefulGranularity) {
                CarefulPacingGranularity.Dialogue -> "控制每个角色发言"
                CarefulPacingGranularity.Action -> "控制每个动作"
                CarefulPacingGranularity.Psychology -> "控制心理变化"
                CarefulPacingGranularity.Direction -> "控制每段大方向"
                CarefulPacingGranularity.OutfitAndState -> "控制服装/状态变化"
                CarefulPacingGranularity.Custom -> "自定义"
            }
            append("- 当前推进模式：谨慎推进\n")
            append("- 控制粒度：").append(granularityText).append('\n')
            // The custom rule is printed in any granularity when non-blank, not only for Custom.
            if (input.customCarefulRule.isNotBlank()) {
                append("- 自定义谨慎规则：").append(input.customCarefulRule).append('\n')
            }
            append("- 本轮不要大跨度推进；把剧情停在适合用户继续引导的位置。\n")
        }
    }.trim()
}

/**
 * sceneShift and viewpointShift are not checked. An output with only those flags set counts as not
 * meaningful.
 */
fun isMeaningful(output: StoryPlannerOutput): Boolean {
    return output.focusCharacters.isNotEmpty() ||
            output.focusItems.isNotEmpty() ||
            output.dramaticQuestion.isNotBlank() ||
            output.requiredDramaticAction.isNotBlank() ||
            output.mustIncludeLines.isNotEmpty() ||
            output.mustKeepFacts.isNotEmpty() ||
            output.recalledMemories.isNotEmpty() ||
            output.storyOutline.isNotEmpty() ||
            output.endingBeat.isNotBlank() ||
            output.forbiddenDrift.isNotEmpty() ||
            output.writingGoal.isNotBlank() ||
            output.inputReading.isNotBlank() ||
            output.narrativeFunction.isNotBlank() ||
            output.expansionStrategy.isNotBlank() ||
            output.narrativeValue.isNotBlank() ||
            output.detailBudget.isNotBlank() ||
            output.contextSummary.isNotBlank() ||
            output.activeRelationships.isNotBlank() ||
            output.recentKeyEvents.isNotBlank() ||
            output.userFocus.isNotBlank() ||
            output.chapterDirection.isNotBlank() ||
            output.keyCharacters.isNotEmpty()
}

/**
 * The fixed header lines are always written, so the result is never empty. Optional fields are
 * added only when non-blank or non-empty, and the final trim removes the trailing newline.
 */
fun StoryPlannerOutput.toPromptBlock(): String {
    return buildString {
        append("本轮写作执行合同（必须执行，低于硬事实规则，高于风格和事实素材）：\n")
        append("- 用户本轮输入是正文的主文本源；本合同的所有条目都服务于把用户输入写好，而不是绕开用户输入。\n")
        append("- 事实层、角色卡、世界书只能用于保持连续性，不能替代本合同成为正文主体。\n")
        append("- 正文必须完成本轮叙事功能；叙事价值可以是事件推进、蓄力、揭示、转折或回响，不等同于机械赶剧情。\n")
        append("- 用户输入若是剧情缩略稿，必须把它扩写成完整文学场面，而不是只把缩略稿当成命令清单。\n")
        append("- 状态细节只写与本轮叙事功能直接相关的少数关键点，禁止围绕微动作、光影、声响等无关细节反复铺陈。\n")
        // This line names the ending beat by the same label used further down. Keep both texts
        // matching if either changes.
        append("- 正文必须承接“本轮结尾落点”，让读者看到余韵、压力、信息、关系变化或下一步选择前夜。\n")
        append("- 如果必须原样写入内容非空，必须把它落入正文中的台词、动作或叙述句。\n")
        append("- 如果用户输入是代角色发言或必须写入内容，正文要从当前场景自然写到这句话发生，不能从这句话之后续写。\n")
        append("- 禁止把以下条目逐条复述成设定说明；它们是写作控制卡，不是正文模板。\n")
        append("- 是否切场景：").append(if (sceneShift) "是" else "否").append('\n')
        append("- 是否切视角：").append(if (viewpointShift) "是" else "否").append('\n')
        if (inputReading.isNotBlank()) append("- 用户输入解读：").append(inputReading).append('\n')
        if (narrativeFunction.isNotBlank()) append("- 本轮叙事功能：").append(narrativeFunction).append('\n')
        if (expansionStrategy.isNotBlank()) append("- 缩略稿扩写策略：").append(expansionStrategy).append('\n')
        if (narrativeValue.isNotBlank()) append("- 本轮叙事价值：").append(narrativeValue).append('\n')
        if (detailBudget.isNotBlank()) append("- 细节预算：").append(detailBudget).append('\n')
        if (dramaticQuestion.isNotBlank()) append("- 本轮核心戏剧问题：").append(dramaticQuestion).append('\n')
        if (focusCharacters.isNotEmpty()) append("- 聚焦角色：").append(focusCharacters.joinToString("、")).append('\n')
        if (focusItems.isNotEmpty()) append("- 关键物品：").append(focusItems.joinToString("、")).append('\n')
        if (requiredDramaticAction.isNotBlank()) append("- 本轮必须完成的叙事动作：").append(requiredDramaticAction).append('\n')
        if (mustIncludeLines.isNotEmpty()) {
            append("- 必须原样写进正文的内容：\n")
            mustIncludeLines.forEach { append("  - ").append(it).append('\n') }
        }
        if (mustKeepFacts.isNotEmpty()) {
            append("- 必须保持连续的事实：\n")
            mustKeepFacts.forEach { append("  - ").append(it).append('\n') }
        }
        if (recalledMemories.isNotEmpty()) {
            append("- 本轮需要参考的前情：\n")
            recalledMemories.forEach { append("  - ").append(it).append('\n') }
        }
        if (storyOutline.isNotEmpty()) {
            append("- 本轮推进提纲：\n")
            // Items are numbered from 1, e.g. ["arrive", "argue"] becomes "  1. arrive" and "  2.
            // argue".
            storyOutline.forEachIndexed { index, item ->
                append("  ").append((index + 1).toString()).append(". ").append(item).append('\n')
            }
        }
        if (endingBeat.isNotBlank()) append("- 本轮结尾落点：").append(endingBeat).append('\n')
        if (forbiddenDrift.isNotEmpty()) {
            append("- 禁止漂移：\n")
            forbiddenDrift.forEach { append("  - ").append(it).append('\n') }
        }
        if (writingGoal.isNotBlank()) append("- 写作目标：").append(writingGoal).append('\n')
    }.trim()
}
