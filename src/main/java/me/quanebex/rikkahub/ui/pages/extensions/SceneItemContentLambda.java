/*
 * Draws one scene item during composition: variant 0 draws a full scene card, and every other
 * variant draws a compact row.
 */
package me.quanebex.rikkahub.ui.pages.extensions;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Recomposes a scene item: variant 0 as a scene card, any other variant as a compact row. */
public final class SceneItemContentLambda implements Function2 {
    public final int variant;
    public final StoryMemorySceneItem item;

    /**
     * The second int is not stored, so only the variant decides which composable is drawn.
     */
    public SceneItemContentLambda(StoryMemorySceneItem storyMemorySceneItem, int ignored, int variant) {
        this.variant = variant;
        this.item = storyMemorySceneItem;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The change-flags argument in obj2 is never read, and neither branch checks whether it
        // may skip, so each call draws the item.
        GapComposer composer = (GapComposer) obj;
        switch (this.variant) {
            case 0:
                StoryMemoryWorkbenchPageKt.SceneCard(this.item, composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                StoryMemoryWorkbenchPageKt.CompactSceneRow(this.item, composer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
