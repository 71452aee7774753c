/*
 * Supplies three composable label bodies behind one two-argument function, and classId, fixed at
 * construction, picks which one runs: 0 shows the proactive-mode label, 1 the pacing-mode label,
 * and any other value the undo-count label. Each body reads the shared ClarificationAgentState
 * when it composes and emits a single Text.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.GapComposer
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.data.model.StoryPacingMode

class ChatPageLambda208(
    private val state: ClarificationAgentState,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                // Both arguments are cast and asserted non-null, so a null or wrongly typed
                // argument throws before any label is read.
                showProactiveLabel((p1 as GapComposer?)!!, (p2 as Int?)!!)
                return Unit
            }
            1 -> {
                showPacingLabel((p1 as GapComposer?)!!, (p2 as Int?)!!)
                return Unit
            }
            else -> {
                showUndoLabel((p1 as GapComposer?)!!, (p2 as Int?)!!)
                return Unit
            }
        }
    }
    fun showProactiveLabel(composer: GapComposer, changed: Int) {
        // The second argument is false only when the low two bits of changed are exactly 2; for
        // example, changed = 2 gives false and changed = 3 gives true. If the composer declines,
        // skipToGroupEnd keeps the earlier output.
        if (!composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            composer.skipToGroupEnd()
            return
        }
        val label = if (this@ChatPageLambda208.state.proactiveEnabled) {
            "\u4e3b\u52a8\u5f00\u542f"
        }
        else {
            "\u4e3b\u52a8\u5173\u95ed"
        }
        Text(text = label, composer = composer, changed = 0, changed1 = 0)
    }
    fun showPacingLabel(composer: GapComposer, changed: Int) {
        if (!composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            composer.skipToGroupEnd()
            return
        }
        val label = if (this@ChatPageLambda208.state.pacingMode == StoryPacingMode.Careful) {
            "\u8c28\u614e\u63a8\u8fdb"
        }
        else {
            "\u6b63\u5e38\u63a8\u8fdb"
        }
        Text(text = label, composer = composer, changed = 0, changed1 = 0)
    }
    fun showUndoLabel(composer: GapComposer, changed: Int) {
        if (!composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            composer.skipToGroupEnd()
            return
        }
        // undoCount is appended after the prefix and its trailing space, so a count of 3 gives the
        // prefix, a space and 3.
        val label = "\u64a4\u9500 " + this@ChatPageLambda208.state.undoCount
        Text(text = label, composer = composer, changed = 0, changed1 = 0)
    }
}
