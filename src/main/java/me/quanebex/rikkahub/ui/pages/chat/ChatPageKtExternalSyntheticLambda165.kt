/*
 * Holds one set of composable arguments and, when invoked with a composer, calls either
 * ChatPageKt.StatusBubble or ScrimKt.SwipeToDismissBox again with them. Each of the two
 * constructors fixes the class id and fills the same ten fields, so what a field holds depends on
 * which constructor ran. invoke casts the fields back to the types of the matching branch. The
 * stored changed mask gets bit 0 set before it goes through updateChangedFlags, and the defaults
 * mask is passed on as stored.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.material3.ScrimKt
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

// Shared recompose callback: class id 0 re-runs StatusBubble, class id 1 re-runs SwipeToDismissBox.
class `ChatPageKt$$ExternalSyntheticLambda165` : (Any?, Any?) -> Any? {
    /**
     * Only the constructors set this: 1 for the SwipeToDismissBox constructor and 0 for the
     * StatusBubble one. invoke treats every value other than 0 as the SwipeToDismissBox case.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$7`: Any?
    @JvmField val `f$2`: Boolean
    @JvmField val `f$3`: Boolean
    @JvmField val `f$4`: Boolean
    @JvmField val `f$5`: Function<*>
    @JvmField val `f$6`: Function<*>
    @JvmField val `f$8`: Int
    @JvmField val `f$9`: Int

    constructor(
        state: SwipeToDismissBoxState,
        background: ComposableLambdaImpl,
        modifier: Modifier,
        enableStartToEnd: Boolean,
        enableEndToStart: Boolean,
        gesturesEnabled: Boolean,
        onDismiss: Function1<*, *>,
        content: ComposableLambdaImpl,
        changed: Int,
        defaults: Int
    ) {
        this.`$r8$classId` = 1
        this.`f$0` = state
        this.`f$1` = background
        this.`f$7` = modifier
        this.`f$2` = enableStartToEnd
        this.`f$3` = enableEndToStart
        this.`f$4` = gesturesEnabled
        this.`f$5` = onDismiss
        this.`f$6` = content
        this.`f$8` = changed
        this.`f$9` = defaults
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val unit = Unit
        val changed = this.`f$8`
        when (this.`$r8$classId`) {
            0 -> {
                val gapComposer = composerArg as GapComposer
                // The casts only line up because the StatusBubble constructor also set the id to
                // 0. `changed or 1` sets bit 0 of the stored mask, so a stored 6 goes in as 7.
                ChatPageKt.StatusBubble(this.`f$0` as String, this.`f$1` as String, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5` as Function0<*>, this.`f$6` as Function0<*>, this.`f$7` as String, gapComposer, Updater.updateChangedFlags(changed or 1), this.`f$9`)
            }
            else -> {
                ScrimKt.SwipeToDismissBox(this.`f$0` as SwipeToDismissBoxState, this.`f$1` as ComposableLambdaImpl, this.`f$7` as Modifier, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5` as Function1<*, *>, this.`f$6` as ComposableLambdaImpl, composerArg as GapComposer, Updater.updateChangedFlags(changed or 1), this.`f$9`)
            }
        }
        return unit
    }

    constructor(
        firstText: String,
        secondText: String,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        thirdText: String,
        changed: Int,
        defaults: Int
    ) {
        this.`$r8$classId` = 0
        this.`f$0` = firstText
        this.`f$1` = secondText
        this.`f$2` = firstFlag
        this.`f$3` = secondFlag
        this.`f$4` = thirdFlag
        this.`f$5` = firstAction
        this.`f$6` = secondAction
        this.`f$7` = thirdText
        this.`f$8` = changed
        this.`f$9` = defaults
    }
}
