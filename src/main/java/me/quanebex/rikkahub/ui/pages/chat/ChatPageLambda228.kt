/*
 * Supplies the chat drawer's composable body, which renders ChatDrawerContent with the navigator,
 * the view model, and the current values of the conversation and settings states. Both classId
 * branches run identical code.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.context.Navigator

class ChatPageLambda228(
    private val navigator: Navigator,
    private val vm: ChatVM,
    private val conversationState: MutableState<Conversation>,
    private val settingsState: MutableState<Settings>,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                // The non-null assertions mean a null composer or changed value throws here rather
                // than inside the drawer.
                drawerContent((p1 as GapComposer?)!!, (p2 as Int?)!!)
                return Unit
            }
            else -> {
                drawerContentDefault((p1 as GapComposer?)!!, (p2 as Int?)!!)
                return Unit
            }
        }
    }
    fun drawerContent(composer: GapComposer, changed: Int) {
        // When the low two bits of changed equal 2, shouldExecute gets false as its second
        // argument. If it declines, skipToGroupEnd reuses the last drawer output.
        if (!composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            composer.skipToGroupEnd()
            return
        }
        // Reading the state values inside this body ties recomposition to changes in the
        // conversation and the settings.
        val conversation = conversationState.value
        val settings = settingsState.value
        ChatDrawerContent(navigator = this@ChatPageLambda228.navigator, vm = this@ChatPageLambda228.vm, settings = settings, current = conversation, composer = composer, changed = 0)
    }
    fun drawerContentDefault(composer: GapComposer, changed: Int) {
        if (!composer.shouldExecute(changed and 1, changed and 3 != 2)) {
            composer.skipToGroupEnd()
            return
        }
        val conversation = conversationState.value
        val settings = settingsState.value
        ChatDrawerContent(navigator = this@ChatPageLambda228.navigator, vm = this@ChatPageLambda228.vm, settings = settings, current = conversation, composer = composer, changed = 0)
    }
}
