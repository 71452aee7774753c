/*
 * Packs the arguments of one of two composable contents into ten untyped slots and replays them
 * when invoked. Each secondary constructor fixes classId and the slot order. invoke branches on
 * classId and casts the slots back to their types. It then either forwards all nine to
 * CharacterCardApprovalSheet, or builds a text button from a card, a callback and seven string
 * states. The casts depend on the slot layout each constructor writes, so an argument order
 * changed in one place must be changed in invoke too.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.ui.components.ai.ConfirmButtonLabel
import me.quanebex.rikkahub.ui.components.ai.ExtensionContentLambda45

// classId 0 shows the approval sheet, classId 1 the confirm button of the card editor
private class ChatPageCardLambda private constructor(
    private val classId: Int,
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val arg6: Any?,
    private val arg7: Any?,
    private val arg8: Any?
) {
    constructor(snapshot: CharacterCardApprovalSnapshot, onDismiss: () -> Unit, onConfirm: (String) -> Unit, onEdit: (String) -> Unit, onRename: (String) -> Unit, onCancel: (String) -> Unit, onSave: (String, CardType) -> Unit, onUpdate: (String, CardType) -> Unit, onClose: () -> Unit) : this(0, snapshot, onDismiss, onConfirm, onEdit, onRename, onCancel, onSave, onUpdate, onClose)
    /**
     * The slots are reordered here: card goes to arg0, state to arg1 and function to arg2. state2
     * through state6 go to arg3 through arg7, and the nullable state1 goes to arg8, which is the
     * order invoke reads them back in.
     */
    constructor(function: (CharacterCard) -> Unit, card: CharacterCard, state: MutableState<String>, state1: MutableState<String?>, state2: MutableState<String>, state3: MutableState<String>, state4: MutableState<String>, state5: MutableState<String>, state6: MutableState<String>) : this(1, card, state, function, state2, state3, state4, state5, state6, state1)
    @Composable
    operator fun invoke() {
        if (classId == 0) {
            CharacterCardApprovalSheet(arg0 as CharacterCardApprovalSnapshot, arg1 as Function0<Unit>, arg2 as Function1<String, Unit>, arg3 as Function1<String, Unit>, arg4 as Function1<String, Unit>, arg5 as Function1<String, Unit>, arg6 as Function2<String, CardType, Unit>, arg7 as Function2<String, CardType, Unit>, arg8 as Function0<Unit>)
        } else {
            val card = arg0 as CharacterCard
            val mutable: MutableState<String> = arg1 as MutableState<String>
            val function1: Function1<CharacterCard, Unit> = arg2 as Function1<CharacterCard, Unit>
            val mutable2: MutableState<String> = arg3 as MutableState<String>
            val mutable3: MutableState<String> = arg4 as MutableState<String>
            val mutable4: MutableState<String> = arg5 as MutableState<String>
            val mutable5: MutableState<String> = arg6 as MutableState<String>
            val mutable6: MutableState<String> = arg7 as MutableState<String>
            val mutable7: MutableState<String?> = arg8 as MutableState<String?>
            // Keyed on all nine captured values, so the click handler object is reused across
            // recompositions and rebuilt only when one of them is replaced.
            val onClick = remember(function1, card, mutable, mutable7, mutable2, mutable3, mutable4, mutable5, mutable6) {
                ExtensionContentLambda45(function1, card, mutable, mutable7, mutable2, mutable3, mutable4, mutable5, mutable6)
            }
            // Reading mutable.value here ties the button to that state. The button stays disabled
            // while the text is blank, such as empty or only spaces, and turns on once the text
            // has any other character.
            TextButton(onClick = onClick, enabled = !mutable.value.isBlank(), content = ConfirmButtonLabel)
        }
    }
}
