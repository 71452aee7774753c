/*
 * Pairs a select callback with a preference item into a no-argument action that reports the item's
 * id when invoked. Every `$r8$classId` value leads to the same call.
 */
package me.quanebex.rikkahub.ui.pages.extensions

// Passes the preference item's id to the selection callback.
public class `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda113`(
    @JvmField val `f$0`: (Any?) -> Any?,
    @JvmField val `f$1`: StoryMemoryPreferenceItem,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val onSelect = `f$0`
        when (`$r8$classId`) {
            0 -> {
                val item = `f$1`
                // The result of onSelect is discarded, and Unit is returned in its place.
                onSelect.invoke(item.id)
                return Unit
            }
            1 -> {
                val item = `f$1`
                onSelect.invoke(item.id)
                return Unit
            }
            else -> {
                val item = `f$1`
                onSelect.invoke(item.id)
                return Unit
            }
        }
    }
}
