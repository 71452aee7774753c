/*
 * Renders a timeline anchor during composition in one of two forms, chosen by variant. Variant 0
 * builds a padded, spaced column layout node by hand. The column holds the anchor's title and a
 * second line, which is the summary, or the label when the summary is blank, both styled from the
 * current Material theme. Any other variant draws only the label as plain text. Both branches skip
 * their work when the incoming change flags show nothing changed.
 */
package me.quanebex.rikkahub.ui.pages.extensions;

import androidx.camera.camera2.adapter.ZslControlImpl$$ExternalSyntheticLambda1;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.ZIndexModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/** Content for a timeline anchor: variant 0 shows title and summary, any other variant only the label. */
public final class TimelineAnchorContentLambda implements Function2 {
    public final int variant;
    public final TimelineAnchor anchor;

    public TimelineAnchorContentLambda(TimelineAnchor timelineAnchor, int variant) {
        this.variant = variant;
        this.anchor = timelineAnchor;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int iIntValue;
        switch (this.variant) {
            case 0:
                GapComposer gapComposer = (GapComposer) obj;
                iIntValue = (Integer) obj2;
                // Runs the body when bit 0 is set or the low two bits differ from 2. Otherwise the
                // composer skips to the group end and keeps the previous output.
                if (gapComposer.shouldExecute(iIntValue & 1, (iIntValue & 3) != 2)) {
                    // Padding of 10 horizontally and 9 vertically surrounds the column.
                    Modifier modifierPadding_VpY3zN4 = OffsetKt.padding_VpY3zN4(Modifier.Companion.$$INSTANCE, 10.0f, 9.0f);
                    // The column stacks its children with 4 units of space between them, aligned
                    // to the start edge.
                    ColumnMeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(
                            new Arrangement.SpacedAligned(4.0f, true, new ZslControlImpl$$ExternalSyntheticLambda1(16)),
                            Alignment.Companion.Start, gapComposer, 6);
                    // The key hash, current composition locals and materialized modifier are
                    // gathered first so they can be written onto the node below.
                    int iHashCode = Long.hashCode(gapComposer.compositeKeyHashCode);
                    PersistentCompositionLocalHashMap currentCompositionLocalScope = gapComposer.currentCompositionLocalScope();
                    Modifier modifierMaterializeModifier = ZIndexModifierKt.materializeModifier(gapComposer, modifierPadding_VpY3zN4);
                    Function0 constructor = ComposeUiNode.Companion.Constructor;
                    // A new node is created only while the composer is inserting. On recomposition
                    // the existing node is reused, and the set updaters below write only values
                    // that differ.
                    gapComposer.startReusableNode();
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor);
                    } else {
                        gapComposer.useNode();
                    }
                    Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy);
                    Updater.set_impl(gapComposer, currentCompositionLocalScope, ComposeUiNode.Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(gapComposer, iHashCode, ComposeUiNode.Companion.SetCompositeKeyHash);
                    // reconcile_impl runs its block on every recomposition rather than only when a
                    // value changes.
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion);
                    Updater.set_impl(gapComposer, modifierMaterializeModifier, ComposeUiNode.Companion.SetModifier);
                    StaticProvidableCompositionLocal localMaterialTheme = MaterialThemeKt._localMaterialTheme;
                    // The theme is read through the composition local, so a theme change
                    // recomposes this text with the new typography and colors.
                    TextStyle labelMedium = ((MaterialTheme.Values) gapComposer.consume(localMaterialTheme)).typography.labelMedium;
                    // The title is drawn in semibold with the theme's labelMedium style.
                    TextKt.Text_Nvy7gAk(this.anchor.title, null, 0L, null, 0L, FontWeight.SemiBold, null, 0L, null, null, 0L, 2, false, 1, 0, labelMedium, gapComposer, 1572864, 24960, 110526);
                    String summary = this.anchor.summary;
                    // A blank summary falls back to the label
                    String text = StringsKt.isBlank(summary) ? this.anchor.label : summary;
                    TextStyle labelSmall = ((MaterialTheme.Values) gapComposer.consume(localMaterialTheme)).typography.labelSmall;
                    // The second line is drawn in labelSmall with the theme's onSurfaceVariant
                    // color, setting it apart from the title.
                    TextKt.Text_Nvy7gAk(text, null, ((MaterialTheme.Values) gapComposer.consume(localMaterialTheme)).colorScheme.onSurfaceVariant, null, 0L, null, null, 0L, null, null, 0L, 2, false, 2, 0, labelSmall, gapComposer, 0, 24960, 110586);
                    // end(true) closes the node opened by startReusableNode, so the two calls must
                    // stay paired.
                    gapComposer.end(true);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                GapComposer gapComposer2 = (GapComposer) obj;
                iIntValue = (Integer) obj2;
                // Uses the same skip rule as variant 0: the label is drawn only when the flags
                // force it or show a change.
                if (gapComposer2.shouldExecute(iIntValue & 1, (iIntValue & 3) != 2)) {
                    // The label uses default text styling, and no theme values are read here.
                    TextKt.Text_Nvy7gAk(this.anchor.label, null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, gapComposer2, 0, 0, 262142);
                } else {
                    gapComposer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
