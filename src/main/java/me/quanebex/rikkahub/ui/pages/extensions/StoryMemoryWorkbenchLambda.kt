/*
 * Builds the contents of a story-memory overview screen as a single Function3, where classId
 * selects which body is composed. Every body reads only the shared StoryMemoryWorkbenchState. Each
 * body casts its three arguments to a receiver scope, a GapComposer and an Int of changed flags.
 * The section items 0, 5, 6, 7 and 8 pass SectionCard a remembered lambda made from a new instance
 * with the same state and a nested classId, so 0 leads to 11, 5 to the else branch, 6 to 1, 7 to
 * 10 and 8 to 9. The metric items 2, 3 and 4 lay out a row of two equal-width count cards, and the
 * list bodies show an EmptyHint when their list is empty.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.internal.throwIllegalArgumentException
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

/**
 * Both state and classId are fixed at construction, so one instance always composes the same body
 * from the same state; nested instances share their parent's state object.
 */
internal class StoryMemoryWorkbenchLambda(private val state: StoryMemoryWorkbenchState, private val classId: Int,) : Function3<Any?, Any?, Any?, Any?> {
  /**
   * p1 is the receiver scope, p2 the composer and p3 the changed flags; each branch casts them, so
   * arguments of other types throw ClassCastException before anything is composed, and the result
   * is always Unit.
   */
  public override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    // These locals are shared by the branches: modifier is the base for the row modifiers, weight
    // is the layout weight given to every metric card, and unit is the value invoke returns.
    val modifier: Modifier.Companion = Modifier.Companion
    val weight: Float = 1.0f
    val unit: Unit = Unit
    // Values 0 to 11 have their own branches. Every other value falls to the chapter list in the
    // else branch, including the 12 that the chapter-index item passes.
    when(classId) {
    0->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      // The same gate is used in every branch. The body runs only when shouldExecute reports that
      // the flags require it; otherwise skipToGroupEnd keeps the content from the previous
      // composition.
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The card body is classId 11, which lists up to five sceneItems; the integer key
        // identifies this remembered lambda at this call site.
        SectionCard(title = "\u5f53\u524d\u573a\u666f\u5feb\u7167", content = rememberComposableLambda(-455409346, StoryMemoryWorkbenchLambda(state, 11), `$composer`), `$composer`, 0b0011_0110)
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    1->{
      val `$this$stickyHeader`: ColumnScopeInstance = p1 as ColumnScopeInstance
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // Picks the first intent flagged isCurrent and falls back to the first intent in the list.
        // For [A not current, B current] this picks B, for [A, B] with neither current it picks A,
        // and the result is null only when chapterIntents is empty.
        val currentIntent: StoryMemoryChapterIntentItem? = state.chapterIntents.find({
          p0: StoryMemoryChapterIntentItem ->
          p0.isCurrent
        }) ?: state.chapterIntents.firstOrNull()
        if(currentIntent == null) {
          // Each outcome sits in its own replace group with a distinct key, so switching between
          // the hint and the intent card replaces that slot content instead of reusing the other
          // outcome's.
          `$composer`.startReplaceGroup(1_553_841_540)
          EmptyHint(text = "\u8fd8\u6ca1\u6709\u7ae0\u8282\u610f\u56fe\u3002", `$composer`, 0b0000_0110)
          `$composer`.endReplaceGroup()
        }
        else {
          `$composer`.startReplaceGroup(1_553_908_159)
          CompactChapterIntent(intent = currentIntent, `$composer`, 0)
          `$composer`.endReplaceGroup()
        }
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    2->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // Inline row: emit the layout node, then apply its measure policy, locals and modifier
        val rowModifier: Modifier = modifier.fillMaxWidth(1.0f)
        // Children are placed left to right with 8 dp between them and aligned to the top, inside
        // a row that fills the full width.
        val policy: RowMeasurePolicy = rowMeasurePolicy(Arrangement.spacedBy(8.dp, Alignment.Start), Alignment.Top, `$composer`, 0b0000_0110)
        // The composer's composite key hash is folded to an Int with hashCode() and stored on the
        // node below.
        val hashCode: Int = `$composer`.compositeKeyHashCode.hashCode()
        val map: CompositionLocalMap = `$composer`.currentCompositionLocalMap
        // The row modifier is resolved against this composer before it is set on the node.
        val materialized: Modifier = `$composer`.materializeModifier(rowModifier)
        val constructor = ComposeUiNode.Constructor
        // When the composer is inserting, createNode builds a fresh node; otherwise useNode takes
        // the node from the previous composition. The Updater calls must come after this so they
        // act on that node.
        `$composer`.startReusableNode()
        if(`$composer`.inserting) {
          `$composer`.createNode(constructor)
        }
        else {
          `$composer`.useNode()
        }
        // set writes a value when the node is new or the value differs from the remembered one, so
        // an unchanged policy, locals map, hash or modifier is not reapplied on recomposition.
        Updater<ComposeUiNode>(`$composer`).set(policy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(`$composer`).set(map, ComposeUiNode.SetResolvedCompositionLocals)
        Updater<ComposeUiNode>(`$composer`).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
        Updater<ComposeUiNode>(`$composer`).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
        Updater<ComposeUiNode>(`$composer`).set(materialized, ComposeUiNode.SetModifier)
        // Counts are the raw list sizes read at composition time with no filtering; an empty list
        // shows 0.
        val size: Int = state.conversations.size
        // weight is the constant 1.0f, so this check passes; a value at or below zero, or NaN,
        // would throw before the card is emitted.
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        // Both cards have weight 1.0 with fill, so they split the width left after the 8 dp gap
        // evenly: a 400 dp row gives each card 196 dp. Only an infinite weight is large enough to
        // be clamped to Float.MAX_VALUE.
        OverviewMetricCard(title = "\u4e66\u672c", count = size, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        val size1: Int = state.storyEvents.size
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        OverviewMetricCard(title = "\u6545\u4e8b\u4e8b\u4ef6", count = size1, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        // Closes the node opened by startReusableNode, so the two cards emitted in between are its
        // only children.
        `$composer`.endNode()
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    3->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // Inline row: emit the layout node, then apply its measure policy, locals and modifier
        val rowModifier: Modifier = modifier.fillMaxWidth(1.0f)
        val policy: RowMeasurePolicy = rowMeasurePolicy(Arrangement.spacedBy(8.dp, Alignment.Start), Alignment.Top, `$composer`, 0b0000_0110)
        val hashCode: Int = `$composer`.compositeKeyHashCode.hashCode()
        val map: CompositionLocalMap = `$composer`.currentCompositionLocalMap
        val materialized: Modifier = `$composer`.materializeModifier(rowModifier)
        val constructor = ComposeUiNode.Constructor
        `$composer`.startReusableNode()
        if(`$composer`.inserting) {
          `$composer`.createNode(constructor)
        }
        else {
          `$composer`.useNode()
        }
        Updater<ComposeUiNode>(`$composer`).set(policy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(`$composer`).set(map, ComposeUiNode.SetResolvedCompositionLocals)
        Updater<ComposeUiNode>(`$composer`).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
        Updater<ComposeUiNode>(`$composer`).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
        Updater<ComposeUiNode>(`$composer`).set(materialized, ComposeUiNode.SetModifier)
        // This row has the same layout as the previous metric item and counts relationshipItems
        // and sceneItems.
        val size: Int = state.relationshipItems.size
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        OverviewMetricCard(title = "\u5173\u7cfb", count = size, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        val size1: Int = state.sceneItems.size
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        OverviewMetricCard(title = "\u573a\u666f", count = size1, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        `$composer`.endNode()
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    4->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // Inline row: emit the layout node, then apply its measure policy, locals and modifier
        val rowModifier: Modifier = modifier.fillMaxWidth(1.0f)
        val policy: RowMeasurePolicy = rowMeasurePolicy(Arrangement.spacedBy(8.dp, Alignment.Start), Alignment.Top, `$composer`, 0b0000_0110)
        val hashCode: Int = `$composer`.compositeKeyHashCode.hashCode()
        val map: CompositionLocalMap = `$composer`.currentCompositionLocalMap
        val materialized: Modifier = `$composer`.materializeModifier(rowModifier)
        val constructor = ComposeUiNode.Constructor
        `$composer`.startReusableNode()
        if(`$composer`.inserting) {
          `$composer`.createNode(constructor)
        }
        else {
          `$composer`.useNode()
        }
        Updater<ComposeUiNode>(`$composer`).set(policy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(`$composer`).set(map, ComposeUiNode.SetResolvedCompositionLocals)
        Updater<ComposeUiNode>(`$composer`).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
        Updater<ComposeUiNode>(`$composer`).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
        Updater<ComposeUiNode>(`$composer`).set(materialized, ComposeUiNode.SetModifier)
        // This is the third metric row, counting chapters and userPreferences from their raw
        // sizes.
        val size: Int = state.chapters.size
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        OverviewMetricCard(title = "\u7ae0\u8282", count = size, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        val size1: Int = state.userPreferences.size
        if(!(weight > 0.0)) {
          throwIllegalArgumentException("invalid weight; must be greater than zero")
        }
        OverviewMetricCard(title = "\u753b\u50cf", count = size1, modifier = LayoutWeightElement(if(weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true), `$composer`, 0b0000_0110)
        `$composer`.endNode()
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    5->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The body of this card is the else branch, because 12 has no branch of its own, and it
        // lists every chapter.
        SectionCard(title = "\u7ae0\u8282\u76ee\u5f55", content = rememberComposableLambda(-187167038, StoryMemoryWorkbenchLambda(state, 12), `$composer`), `$composer`, 0b0011_0110)
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    6->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The body of this card is classId 1, which shows a single chapter intent chosen by the
        // isCurrent rule.
        SectionCard(title = "\u5f53\u524d\u7ae0\u8282\u610f\u56fe", content = rememberComposableLambda(819_514_209, StoryMemoryWorkbenchLambda(state, 1), `$composer`), `$composer`, 0b0011_0110)
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    7->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The body of this card is classId 10, which lists up to five userPreferences.
        SectionCard(title = "\u7528\u6237\u753b\u50cf", content = rememberComposableLambda(1_826_195_456, StoryMemoryWorkbenchLambda(state, 10), `$composer`), `$composer`, 0b0011_0110)
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    8->{
      val `$this$item`: LazyItemScopeImpl = p1 as LazyItemScopeImpl
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The body of this card is classId 9, which lists up to five storyEvents.
        SectionCard(title = "\u6700\u8fd1\u6545\u4e8b\u4e8b\u4ef6", content = rememberComposableLambda(-1_462_090_593, StoryMemoryWorkbenchLambda(state, 9), `$composer`), `$composer`, 0b0011_0110)
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    9->{
      val `$this$SectionCard`: ColumnScopeInstance = p1 as ColumnScopeInstance
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // take(5) keeps the first five events in list order. A list of three shows all three, a
        // list of eight shows only its first five, and an empty list shows the hint instead.
        val events: List<StoryMemoryEventItem> = state.storyEvents.take(5)
        if(events.isEmpty()) {
          `$composer`.startReplaceGroup(-1_877_413_178)
          EmptyHint(text = "\u8fd8\u6ca1\u6709\u6545\u4e8b\u4e8b\u4ef6\u3002", `$composer`, 0b0000_0110)
          `$composer`.endReplaceGroup()
        }
        else {
          `$composer`.startReplaceGroup(-1_877_344_544)
          // One CompactEventRow is emitted per event in list order, all inside the replace group
          // opened above.
          for(event in events) {
            CompactEventRow(event = event, `$composer`, 0)
          }
          `$composer`.endReplaceGroup()
        }
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    10->{
      val `$this$SectionCard`: ColumnScopeInstance = p1 as ColumnScopeInstance
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // The cap of five applies here too, taken from the front of userPreferences.
        val preferences: List<StoryMemoryPreferenceItem> = state.userPreferences.take(5)
        if(preferences.isEmpty()) {
          `$composer`.startReplaceGroup(-161_810_557)
          EmptyHint(text = "\u8fd8\u6ca1\u6709\u8bb0\u5f55\u7528\u6237\u753b\u50cf\u3002", `$composer`, 0b0000_0110)
          `$composer`.endReplaceGroup()
        }
        else {
          `$composer`.startReplaceGroup(-161_739_846)
          for(preference in preferences) {
            CompactPreferenceRow(preference = preference, `$composer`, 0)
          }
          `$composer`.endReplaceGroup()
        }
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    11->{
      val `$this$SectionCard`: ColumnScopeInstance = p1 as ColumnScopeInstance
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // This is the body of the card built by classId 0, showing up to five scenes from the
        // front of sceneItems.
        val scenes: List<StoryMemorySceneItem> = state.sceneItems.take(5)
        if(scenes.isEmpty()) {
          `$composer`.startReplaceGroup(701_954_535)
          EmptyHint(text = "\u8fd8\u6ca1\u6709\u573a\u666f\u72b6\u6001\u3002", `$composer`, 0b0000_0110)
          `$composer`.endReplaceGroup()
        }
        else {
          `$composer`.startReplaceGroup(702_023_169)
          for(scene in scenes) {
            CompactSceneRow(scene = scene, `$composer`, 0)
          }
          `$composer`.endReplaceGroup()
        }
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    else->{
      // This branch is reached for 12 and for any classId outside 0 to 11, and it casts p1 to
      // ColumnScopeInstance like the other section bodies.
      val `$this$SectionCard`: ColumnScopeInstance = p1 as ColumnScopeInstance
      val `$composer`: GapComposer = p2 as GapComposer
      val `$changed`: Int = p3 as Int
      if(`$composer`.shouldExecute(`$changed` .and(0b0000_0000_0000_0000_0000_0000_0000_0001), `$changed` .and(0b0000_0000_0000_0000_0000_0000_0001_0001) != 0b0000_0000_0000_0000_0000_0000_0001_0000)) {
        // Chapters are shown in the order of state.chapters. Unlike the
        // other sections, all chapters are shown, not just five.
        val chapters: List<BookChapterItem> = state.chapters
        // An empty chapter list swaps in the hint under its own group key; otherwise one
        // ChapterOverviewCard is emitted per chapter.
        if(chapters.isEmpty()) {
          `$composer`.startReplaceGroup(-1_025_566_907)
          EmptyHint(text = "\u8fd8\u6ca1\u6709\u7ae0\u8282\u3002", `$composer`, 0b0000_0110)
          `$composer`.endReplaceGroup()
        }
        else {
          `$composer`.startReplaceGroup(-1_025_499_885)
          for(chapter in chapters) {
            ChapterOverviewCard(chapter = chapter, `$composer`, 0)
          }
          `$composer`.endReplaceGroup()
        }
      }
      else {
        `$composer`.skipToGroupEnd()
      }
    }
    }
    // Every branch ends here, whether it ran or was skipped, and returns Unit; all visible output
    // goes through the composer.
    return unit
  }
}
