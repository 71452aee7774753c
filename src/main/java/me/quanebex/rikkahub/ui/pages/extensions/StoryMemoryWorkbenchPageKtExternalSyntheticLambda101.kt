/*
 * Builds a two-argument callback that redraws one chapter intent item through the composer given
 * as its first argument. The stored `$r8$classId` chooses the full card when it is 0 and the
 * compact view otherwise.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

// Recomposition callback for the chapter intent views; the class id picks the view.
public class `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda101`(
    item: StoryMemoryChapterIntentItem,
    i: Int,
    i2: Int,
) : (Any?, Any?) -> Any? {
    @JvmField val `$r8$classId`: Int = i2
    @JvmField val `f$0`: StoryMemoryChapterIntentItem = item

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val i = `$r8$classId`
        val item = `f$0`
        // The first argument must be a GapComposer, or this cast throws ClassCastException.
        val composer = obj as GapComposer
        when (i) {
            0 -> {
                ChapterIntentCard(item, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            else -> {
                CompactChapterIntent(item, composer, Updater.updateChangedFlags(1))
                return Unit
            }
        }
    }
}
