/*
 * Provides a horizontally scrolling pager composable built on LazyLayout, plus a suspend helper
 * that copies one read from a NIO channel into a ByteWriteChannel. The pager passes its PagerState
 * to every collaborator it builds: the item provider, measure policy, semantics, fling wrapper,
 * bring-into-view spec and beyond-bounds state. Each is held in remember keyed on its inputs, so
 * it is rebuilt only when those inputs change. The pager also sends accessibility page actions and
 * a pointer-travel measurement back into that same state.
 */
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
import java.nio.channels.ReadableByteChannel

/**
 * Orientation is fixed to horizontal and layout is never reversed, so page index grows from start
 * to end along the horizontal axis.
 */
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
    // A negative count fails here with IllegalArgumentException, for example -1, before any state
    // is remembered.
    require(beyondViewportPageCount >= 0) {
        "beyondViewportPageCount should be greater than or equal to 0, you selected $beyondViewportPageCount"
    }
    // The lambda reads state.pageCount only when called, so the derived state below picks up
    // page-count changes without rebuilding this lambda.
    val itemPageCount = remember(state) { { state.pageCount } }

    val latestContent = rememberUpdatedState(newValue = content)
    // The key lambda is always null here, so PagerLayoutIntervalContent never receives custom page
    // keys from this composable.
    val latestKey = rememberUpdatedState<((index: Int) -> Any)?>(null)
    val pagerItemProvider = remember(state, latestContent, latestKey, itemPageCount) {
        // With referential equality, every recomputation counts as a change, because a new
        // interval content object is built each time.
        val intervalContentState = derivedStateOf(referentialEqualityPolicy()) {
            PagerLayoutIntervalContent(latestContent.value, latestKey.value, itemPageCount())
        }
        // This reads both the interval content and state.nearestRange, so the provider is rebuilt
        // when either changes.
        val itemProviderState = derivedStateOf(referentialEqualityPolicy()) {
            val intervalContent = intervalContentState.value
            PagerLazyLayoutItemProvider(
                state = state,
                intervalContent = intervalContent,
                keyIndexMap = NearestRangeKeyIndexMap(state.nearestRange, intervalContent)
            )
        }
        // Returning a getter lets LazyLayout and the measure policy read the current provider on
        // each call instead of capturing one instance.
        itemProviderState::value
    }
    // This scope runs the accessibility page animations and is handed to the measure policy.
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

    // The wrapper is rebuilt whenever the caller supplies a different fling behavior or state.
    val wrappedFlingBehaviorState = remember(state, flingBehavior) {
        PagerWrapperFlingBehavior(flingBehavior, state)
    }

    val parentBringIntoViewSpec = LocalBringIntoViewSpec.current
    val verticalLayoutDirection = LocalLayoutDirection.current
    // Layout direction is part of the key, so switching between left-to-right and right-to-left
    // rebuilds the spec.
    val pagerBringIntoViewSpec = remember(state, parentBringIntoViewSpec, verticalLayoutDirection) {
        PagerBringIntoViewSpec(
            state,
            parentBringIntoViewSpec,
            verticalLayoutDirection
        )
    }

    // With user scrolling off, no beyond-bounds handling is installed and a plain Modifier takes
    // its place.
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
                        // Returning false reports the action as not handled. From page 3 the
                        // animation targets page 2, and on page 0 it does nothing because backward
                        // scrolling is impossible.
                        if (state.canScrollBackward) {
                            coroutineScope.launch { state.animateScrollToPage(state.currentPage - 1) }
                            true
                        } else {
                            false
                        }
                    }
                    pageRight {
                        // This mirrors pageLeft: from page 3 it animates to page 4, and on the
                        // last page it returns false.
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
                        // The Initial pass sees events before child content. With
                        // requireUnconsumed false, a down that a child already consumed is still
                        // tracked, and nothing here consumes events.
                        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        var event = awaitPointerEvent(pass = PointerEventPass.Initial)
                        // This waits until every pointer in one event has lifted, so multi-finger
                        // gestures end on the final release.
                        while (!event.changes.all { it.changedToUp() }) {
                            event = awaitPointerEvent(pass = PointerEventPass.Initial)
                        }
                        // The result is the up position minus the down position. For example, a
                        // down at (100, 50) and an up at (40, 52) store (-60, 2).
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
 * Performs exactly one read from the channel straight into the buffer that write exposes. Per the
 * ReadableByteChannel contract, it returns the bytes read, 0 when nothing was available, or -1 at
 * end of stream.
 */
internal suspend fun ByteWriteChannel.readFrom(channel: ReadableByteChannel): Int {
    var count = 0
    // The count is captured from inside the lambda, because write itself does not return how many
    // bytes the read produced.
    write { buffer ->
        count = channel.read(buffer)
    }
    return count
}
