/*
 * Renders a single text line from an UpdateDownload: its name when classId is 0 and its size
 * otherwise. Each invoke casts its arguments to a GapComposer and Integer flags, and it draws the
 * text only when shouldExecute accepts those flags. Otherwise it skips to the group end, and it
 * always returns Unit.
 */
package me.quanebex.rikkahub.ui.components.ui;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import me.quanebex.rikkahub.utils.UpdateDownload;

public final class UpdateCardTexts implements Function2 {
    // 0 shows the download name, anything else its size
    public final int classId;
    /**
     * Its getters are called on each executed invoke, not at construction, so the text follows the
     * current values.
     */
    public final UpdateDownload download;

    public UpdateCardTexts(UpdateDownload download, int classId) {
        this.classId = classId;
        this.download = download;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.classId;
        Unit unit = Unit.INSTANCE;
        UpdateDownload updateDownload = this.download;
        switch (i) {
            case 0:
                GapComposer gapComposer = (GapComposer) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                // If the low bits equal 2 and shouldExecute declines, the Text call is skipped and
                // earlier output stays.
                if (gapComposer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    TextKt.Text_Nvy7gAk(updateDownload.getName(), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, gapComposer, 0, 0, 262142);
                    return unit;
                }
                gapComposer.skipToGroupEnd();
                return unit;
            default:
                GapComposer gapComposer2 = (GapComposer) composerArg;
                int intValue2 = ((Integer) changedArg).intValue();
                if (gapComposer2.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2)) {
                    TextKt.Text_Nvy7gAk(updateDownload.getSize(), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, gapComposer2, 0, 0, 262142);
                    return unit;
                }
                gapComposer2.skipToGroupEnd();
                return unit;
        }
    }
}
