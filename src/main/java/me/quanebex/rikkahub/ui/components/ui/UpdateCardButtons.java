/*
 * Renders one text button for a card, or nothing, chosen from the current values of five state
 * holders. classId picks one of two decision trees: 0 offers a confirm or fallback button, and any
 * other value offers an action, export or reset button. Each outcome opens its own replace group,
 * so switching outcomes replaces the slot contents instead of reusing them. Click handlers are
 * stored with rememberedValue and rebuilt when chatVM or context changes instance or nothing is
 * stored yet. The states hold different types per classId, so callers must pass them in the order
 * the chosen branch reads them.
 */
package me.quanebex.rikkahub.ui.components.ui;

import android.content.Context;

import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import me.quanebex.rikkahub.ui.components.ai.ChatInputActions;
import me.quanebex.rikkahub.ui.pages.chat.ChatListActions;
import me.quanebex.rikkahub.ui.pages.chat.ChatVM;
import me.quanebex.rikkahub.ui.pages.chat.ExportActions;

public final class UpdateCardButtons implements Function2 {
    // Selects which set of buttons invoke renders
    public final int classId;
    public final ChatVM chatVM;
    public final Context context;
    /**
     * Read as a nullable String by both branches; a non-null value is required for the confirm,
     * action and export buttons.
     */
    public final MutableState firstState;
    /**
     * Holds a nullable String when classId is 0 and a Boolean otherwise; the cast in invoke throws
     * if it holds the other type.
     */
    public final MutableState secondState;
    /**
     * A Boolean when classId is 0 that, when true, swaps the confirm button for the fallback
     * button; otherwise it is only handed to ExportActions and ChatInputActions.
     */
    public final MutableState thirdState;
    public final MutableState fourthState;
    /**
     * Read as a nullable String only when classId is not 0, where a non-null value shows the reset
     * button once firstState is null.
     */
    public final MutableState fifthState;

    /**
     * classId comes last in the parameters but is stored first; the states are kept as given, with
     * no checks.
     */
    public UpdateCardButtons(ChatVM chatVM, Context context, MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState, MutableState fifthState, int classId) {
        this.classId = classId;
        this.chatVM = chatVM;
        this.context = context;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.classId;
        Unit unit = Unit.INSTANCE;
        ChatVM chatVM = this.chatVM;
        Context context = this.context;
        switch (i) {
            case 0:
                GapComposer gapComposer = (GapComposer) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                // The body runs only when shouldExecute accepts the changed flags; otherwise
                // skipToGroupEnd keeps the previous output.
                if (gapComposer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    String str = (String) this.firstState.getValue();
                    // When both strings are null no button is shown, but an empty group with its
                    // own key still marks this state in the composition.
                    if (str == null && ((String) this.secondState.getValue()) == null) {
                        gapComposer.startReplaceGroup(1486002562);
                        gapComposer.endReplaceGroup();
                        return unit;
                    }
                    gapComposer.startReplaceGroup(1484435171);
                    // Example: first "a" with third false gives confirm; first "a" with third
                    // true, or first null with second "b", gives fallback.
                    if (((String) this.firstState.getValue()) != null && !((Boolean) this.thirdState.getValue()).booleanValue()) {
                        gapComposer.startReplaceGroup(1484502782);
                        // The non-short-circuit | makes both changedInstance checks run, so
                        // neither argument goes unchecked.
                        boolean changedInstance = gapComposer.changedInstance(chatVM) | gapComposer.changedInstance(context);
                        Object rememberedValue = gapComposer.rememberedValue();
                        if (changedInstance || rememberedValue == Composer$Companion.Empty) {
                            rememberedValue = new TagListActions(chatVM, context, this.thirdState, this.firstState, this.fourthState, this.fifthState, this.secondState);
                            gapComposer.updateRememberedValue(rememberedValue);
                        }
                        CardKt.TextButton((Function0) rememberedValue, null, false, null, null, null, FormKt.confirmButtonLabel, gapComposer, 805306368, 510);
                        gapComposer.endReplaceGroup();
                    } else {
                        gapComposer.startReplaceGroup(1485511770);
                        Object rememberedValue = gapComposer.rememberedValue();
                        // This handler captures only state holders, not chatVM or context, so it
                        // is built once and then reused.
                        if (rememberedValue == Composer$Companion.Empty) {
                            rememberedValue = new ChatInputActions(this.fourthState, this.fifthState, this.firstState, this.secondState, 5);
                            gapComposer.updateRememberedValue(rememberedValue);
                        }
                        CardKt.TextButton((Function0) rememberedValue, null, false, null, null, null, FormKt.fallbackButtonLabel, gapComposer, 805306374, 510);
                        gapComposer.endReplaceGroup();
                    }
                    gapComposer.endReplaceGroup();
                    return unit;
                }
                gapComposer.skipToGroupEnd();
                return unit;
            default:
                GapComposer gapComposer2 = (GapComposer) composerArg;
                int intValue2 = ((Integer) changedArg).intValue();
                if (gapComposer2.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2)) {
                    // Example: first "a" with second false gives the action button; first "a" with
                    // second true falls through to export.
                    if (((String) this.firstState.getValue()) != null && !((Boolean) this.secondState.getValue()).booleanValue()) {
                        gapComposer2.startReplaceGroup(-1442078707);
                        boolean changedInstance2 = gapComposer2.changedInstance(chatVM) | gapComposer2.changedInstance(context);
                        Object rememberedValue3 = gapComposer2.rememberedValue();
                        if (changedInstance2 || rememberedValue3 == Composer$Companion.Empty) {
                            rememberedValue3 = new ChatListActions(14, chatVM, context);
                            gapComposer2.updateRememberedValue(rememberedValue3);
                        }
                        CardKt.TextButton((Function0) rememberedValue3, null, false, null, null, null, FormKt.actionButtonLabel, gapComposer2, 805306368, 510);
                        gapComposer2.endReplaceGroup();
                        return unit;
                    } else if (((String) this.firstState.getValue()) != null) {
                        gapComposer2.startReplaceGroup(-1441671894);
                        boolean changedInstance3 = gapComposer2.changedInstance(chatVM) | gapComposer2.changedInstance(context);
                        Object rememberedValue4 = gapComposer2.rememberedValue();
                        if (changedInstance3 || rememberedValue4 == Composer$Companion.Empty) {
                            rememberedValue4 = new ExportActions(chatVM, context, this.firstState, this.thirdState, this.fourthState, this.fifthState);
                            gapComposer2.updateRememberedValue(rememberedValue4);
                        }
                        CardKt.TextButton((Function0) rememberedValue4, null, false, null, null, null, FormKt.exportButtonLabel, gapComposer2, 805306368, 510);
                        gapComposer2.endReplaceGroup();
                        return unit;
                    } else if (((String) this.fifthState.getValue()) != null) {
                        gapComposer2.startReplaceGroup(-1440905636);
                        Object rememberedValue5 = gapComposer2.rememberedValue();
                        if (rememberedValue5 == Composer$Companion.Empty) {
                            rememberedValue5 = new ChatInputActions(this.thirdState, this.fourthState, this.firstState, this.fifthState, 4);
                            gapComposer2.updateRememberedValue(rememberedValue5);
                        }
                        CardKt.TextButton((Function0) rememberedValue5, null, false, null, null, null, FormKt.resetButtonLabel, gapComposer2, 805306374, 510);
                        gapComposer2.endReplaceGroup();
                        return unit;
                    } else {
                        gapComposer2.startReplaceGroup(-1440414844);
                        gapComposer2.endReplaceGroup();
                        return unit;
                    }
                }
                gapComposer2.skipToGroupEnd();
                return unit;
        }
    }
}
