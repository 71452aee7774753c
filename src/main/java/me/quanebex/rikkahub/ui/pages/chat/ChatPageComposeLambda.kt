/*
 * Bundles one of two composable bodies into a single callable object, chosen by an integer tag.
 * Tag 0 draws the chat top bar with a panel that expands under it, and tag 1 draws a review
 * decision card. Each public constructor fills only the fields its branch reads and passes null or
 * false for the rest, so invoke depends on the tag that constructor set.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.context.Navigator
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

/**
 * Only this private constructor sets the tag. Fields the chosen branch does not use stay null, and
 * the !! in invoke would throw if the other branch ever read them.
 */
class ChatPageComposeLambda private constructor(
    private val classId: Int,
    private val settings: Settings?,
    private val conversation: Conversation?,
    private val chapterIntent: ChapterIntentEntity?,
    private val drawerState: DrawerState?,
    private val autoImmersiveEnabled: Boolean,
    private val navigator: Navigator?,
    private val panelVisible: MutableState<Boolean>?,
    private val vm: ChatVM?,
    private val topBarFlagState: MutableState<Boolean>?,
    private val dialogState: MutableState<Boolean>?,
    private val items: List<Any?>?,
    private val onPanelAction: ((Any?, Any?) -> Unit)?,
    private val title: String?,
    private val subtitle: String?,
    private val summary: String?,
    private val detail: String?,
    private val before: String?,
    private val after: String?,
    private val confirmText: String?,
    private val dismissText: String?,
    private val actionsEnabled: Boolean,
    private val onConfirm: (() -> Unit)?,
    private val onDismiss: (() -> Unit)?,
    private val onEdit: ((String) -> Unit)?
) : @Composable () -> Unit {

    /**
     * Tag 0 holds the top bar inputs. Every card field is null and actionsEnabled is false.
     */
    constructor(
        settings: Settings,
        conversation: Conversation,
        chapterIntent: ChapterIntentEntity?,
        drawerState: DrawerState,
        autoImmersiveEnabled: Boolean,
        navigator: Navigator,
        panelVisible: MutableState<Boolean>,
        vm: ChatVM,
        topBarFlagState: MutableState<Boolean>,
        dialogState: MutableState<Boolean>,
        items: List<Any?>,
        onPanelAction: (Any?, Any?) -> Unit
    ) : this(
        0, settings, conversation, chapterIntent, drawerState, autoImmersiveEnabled, navigator,
        panelVisible, vm, topBarFlagState, dialogState, items, onPanelAction,
        null, null, null, null, null, null, null, null, false, null, null, null
    )

    /**
     * Tag 1 holds the card text and callbacks. Every top bar field is null and
     * autoImmersiveEnabled is false.
     */
    constructor(
        title: String,
        subtitle: String,
        summary: String,
        detail: String,
        before: String,
        after: String,
        confirmText: String,
        dismissText: String,
        actionsEnabled: Boolean,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        onEdit: (String) -> Unit
    ) : this(
        1, null, null, null, null, false, null, null, null, null, null, null, null,
        title, subtitle, summary, detail, before, after, confirmText, dismissText,
        actionsEnabled, onConfirm, onDismiss, onEdit
    )

    @Composable
    override fun invoke() {
        // Any tag other than 0 runs the card branch, so the constructors alone decide which body
        // is drawn.
        when (classId) {
            0 -> {
                val conversation = conversation!!
                val navigator = navigator!!
                val panelVisible = panelVisible!!
                val vm = vm!!
                // The Column stacks the top bar above the panel, so the panel appears directly
                // below it.
                Column {
                    // Each action lambda is kept by remember and rebuilt only when its key
                    // changes, such as navigator or vm. The dialog-state lambda has no key, so it
                    // keeps the first dialogState it saw for the life of the composition.
                    TopBar(
                        settings!!,
                        conversation,
                        chapterIntent,
                        drawerState!!,
                        autoImmersiveEnabled,
                        topBarFlagState!!.value,
                        panelVisible.value,
                        remember(navigator, conversation) { StoryMemoryNavigationAction(navigator, conversation, 0) },
                        remember(panelVisible) { ChatPageStateLambda(panelVisible, 14) },
                        remember(navigator) { NavigatorActionLambda(navigator, 0) },
                        remember { ChatPageStateLambda(dialogState!!, 15) },
                        remember(vm) { ChatVMActionLambda(vm, 19) },
                        remember(vm) { ChatVMInputLambda(vm, 19) }
                    )
                    // Reading panelVisible.value here means flipping that state recomposes this
                    // part and animates the panel in or out.
                    AnimatedVisibility(panelVisible.value) {
                        ChatTopBarPanel(conversation, items!!, navigator, onPanelAction!!)
                    }
                }
            }
            else -> ReviewDecisionCard(
                title!!, subtitle!!, summary!!, detail!!, before!!, after!!, confirmText!!, dismissText!!,
                actionsEnabled, onConfirm!!, onDismiss!!, onEdit!!
            )
        }
    }
}
