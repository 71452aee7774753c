/*
 * Re-invokes ChatPageKt.TopBar with the thirteen arguments captured at construction and the
 * composer it receives. The constructor stores settings, the conversation, the chapter intent
 * entity, the drawer state, three flags, five no-argument actions and one one-argument callback.
 * They are stored in the order TopBar takes them, so invoke passes them straight through.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.Conversation

// Recompose callback that re-runs TopBar with the captured arguments.
class `ChatPageKt$$ExternalSyntheticLambda173` : (Any?, Any?) -> Any? {
    @JvmField val `f$0`: Settings
    @JvmField val `f$1`: Conversation
    @JvmField val `f$2`: ChapterIntentEntity
    @JvmField val `f$3`: DrawerState
    @JvmField val `f$4`: Boolean
    @JvmField val `f$5`: Boolean
    @JvmField val `f$6`: Boolean
    @JvmField val `f$7`: Function0<*>
    @JvmField val `f$8`: Function0<*>
    @JvmField val `f$9`: Function0<*>
    @JvmField val `f$10`: Function0<*>
    @JvmField val `f$11`: Function0<*>
    @JvmField val `f$12`: Function1<*, *>

    constructor(
        settings: Settings,
        conversation: Conversation,
        chapterIntentEntity: ChapterIntentEntity,
        drawerState: DrawerState,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        thirdAction: Function0<*>,
        fourthAction: Function0<*>,
        fifthAction: Function0<*>,
        callback: Function1<*, *>,
        changed: Int
    ) {
        // Fields f$0 to f$12 follow the constructor's argument order, which is the parameter order
        // invoke uses for TopBar.
        this.`f$0` = settings
        this.`f$1` = conversation
        this.`f$2` = chapterIntentEntity
        this.`f$3` = drawerState
        this.`f$4` = firstFlag
        this.`f$5` = secondFlag
        this.`f$6` = thirdFlag
        this.`f$7` = firstAction
        this.`f$8` = secondAction
        this.`f$9` = thirdAction
        this.`f$10` = fourthAction
        this.`f$11` = fifthAction
        this.`f$12` = callback
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val gapComposer = composerArg as GapComposer
        // The changed mask handed to TopBar is computed from the constant 1 on every call, so only
        // bit 0 goes into updateChangedFlags.
        val updateChangedFlags = Updater.updateChangedFlags(1)
        ChatPageKt.TopBar(
            this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`,
            this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`,
            gapComposer, updateChangedFlags
        )
        return Unit
    }
}
