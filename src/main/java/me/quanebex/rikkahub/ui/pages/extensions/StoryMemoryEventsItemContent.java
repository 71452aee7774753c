/*
 * Draws one row of the story-memory events timeline for a lazy list. The list passes the item
 * scope, the row index, the composer and change flags. The index picks an event from items.
 * timedCount, the size of allItems and timeFilter decide whether an untimed-section header goes
 * above that row.
 */
package me.quanebex.rikkahub.ui.pages.extensions;

import androidx.compose.foundation.lazy.LazyItemScopeImpl;
import androidx.compose.runtime.GapComposer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/** Item content of the events timeline; the untimed header precedes the first untimed event. */
public final class StoryMemoryEventsItemContent implements Function4 {
    public final List items;
    public final int timedCount;
    public final List allItems;
    public final EventTimeFilter timeFilter;
    public final Function3 onUpdateTimeAndLocation;

    public StoryMemoryEventsItemContent(List list, int timedCount, List allItems, EventTimeFilter eventTimeFilter, Function3 function3) {
        this.items = list;
        this.timedCount = timedCount;
        this.allItems = allItems;
        this.timeFilter = eventTimeFilter;
        this.onUpdateTimeAndLocation = function3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        LazyItemScopeImpl scope = (LazyItemScopeImpl) obj;
        int index = ((Number) obj2).intValue();
        GapComposer composer = (GapComposer) obj3;
        int iIntValue = ((Number) obj4).intValue();
        // Builds the change flags. Where the caller left them open, scope gets 4 if the composer
        // sees a change and 2 if not, and index gets 32 or 16, so shouldExecute can skip the row
        // when nothing changed.
        int i = (iIntValue & 6) == 0 ? (composer.changed(scope) ? 4 : 2) | iIntValue : iIntValue;
        if ((iIntValue & 48) == 0) {
            i |= composer.changed(index) ? 32 : 16;
        }
        int i2 = i;
        if (composer.shouldExecute(i2 & 1, (i2 & 147) != 146)) {
            Object obj5 = this.items.get(index);
            int i3 = i2 & 126;
            StoryMemoryEventItem storyMemoryEventItem = (StoryMemoryEventItem) obj5;
            composer.startReplaceGroup(800885058);
            int i4 = this.timedCount;
            // Example: with timedCount 3 and five entries in allItems, the header is drawn above
            // index 3. With exactly three entries, or under the Timed filter, no header appears.
            if (index == i4 && i4 < this.allItems.size() && this.timeFilter != EventTimeFilter.Timed) {
                composer.startReplaceGroup(801025425);
                StoryMemoryWorkbenchPageKt.UntimedTimelineHeader(0, composer);
                composer.end(false);
            } else {
                // The empty group keeps the composer's group structure balanced in the branch
                // without a header.
                composer.startReplaceGroup(801093656);
                composer.end(false);
            }
            // (i3 >> 3) & 14 moves the index's change bits into the first-parameter position that
            // TimelineTreeEventRow reads.
            StoryMemoryWorkbenchPageKt.TimelineTreeEventRow(index, storyMemoryEventItem, this.onUpdateTimeAndLocation, composer, (i3 >> 3) & 14);
            composer.end(false);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
