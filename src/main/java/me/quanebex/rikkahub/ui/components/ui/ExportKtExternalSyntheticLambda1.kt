/*
 * Renders one piece of slot content chosen by classId, either one of the branches for 0 to 28 or
 * the fallback. The pieces are text labels read from string resources, icons with optional
 * descriptions, sizes and tints, and in one branch a full row layout with an icon and a label.
 * Nothing is captured, so instances with the same classId differ only through theme and locale
 * lookups made while composing. Every branch casts p1 to GapComposer and p2 to Int, runs the
 * shouldExecute check, and otherwise skips the group. The Modifier companion is read once per call
 * and serves as the base for all size and padding modifiers.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.`MaterialTheme$Values`
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.`ComposeUiNode$Companion`

import com.adobe.internal.xmp.XMPUtils
import com.google.android.gms.common.zzz
import com.google.android.gms.signin.zaa
import com.google.android.gms.tasks.Tasks
import com.yalantis.ucrop.util.EglUtils

import kotlin.collections.ArraysKt__ArraysJVMKt

import me.quanebex.hugeicons.stroke.Cancel01Kt
import me.quanebex.hugeicons.stroke.Download01Kt
import me.quanebex.hugeicons.stroke.Search01Kt
import me.quanebex.rikkahub.pm.R

import org.slf4j.event.`Level$EnumUnboxingLocalUtility`

// Shared composable lambda without captures; classId selects which content is rendered.
class ExportKtExternalSyntheticLambda1(
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Always returns Unit. A p1 that is not a GapComposer, or a p2 that is not a boxed Int, makes
     * the casts throw ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val companion = `Modifier$Companion`.`$$INSTANCE`
        val unit = Unit
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The title text is whatever the `Level$EnumUnboxingLocalUtility`.m call
                    // returns when given the composer, an Int key and R.string.export_title. The
                    // other text branches use ArraysKt__ArraysJVMKt.stringResource instead.
                    TextKt.Text_Nvy7gAk(`Level$EnumUnboxingLocalUtility`.m(composer, -943973058,
                        R.string.export_title, composer, false), null, 0L, null, 0L, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The dismiss icon is sized 16, and its content description is the localized
                    // backup_page_reminder_dismiss string.
                    IconKt.Icon_ww6aTOc_2(Cancel01Kt.getCancel01(),
                        ArraysKt__ArraysJVMKt.stringResource(R.string.backup_page_reminder_dismiss, composer),
                        SizeKt.size_3ABfNKs(companion, 16.0f), 0L, composer, 384, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.emoji_picker_search_placeholder,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The content description is a hard-coded literal, not a string resource, so
                    // it does not change with the device language.
                    IconKt.Icon_ww6aTOc_2(Search01Kt.getSearch01(), "\u641c\u7d22\u8868\u60c5", null, 0L, composer,
                        48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Puts 12 of horizontal and 6 of vertical padding around the row.
                    val modifier = OffsetKt.padding_VpY3zN4(companion, 12.0f, 6.0f)
                    // Children are spaced 4 apart and centered vertically. The measure policy is
                    // built before the node is opened so that it can be written into the node
                    // below.
                    val policy = RowKt.rowMeasurePolicy(`Arrangement$SpacedAligned`(4.0f, true,
                        `ZslControlImpl$$ExternalSyntheticLambda1`(16)), `Alignment$Companion`.CenterVertically,
                        composer, 54)
                    // The key hash, the composition locals and the materialized modifier are all
                    // read before startReusableNode. Each is written into the node through
                    // Updater.set_impl once the node exists.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    // Opens the layout node, and composer.end(true) at the bottom closes it.
                    // Everything emitted in between becomes a child of this row, so removing
                    // either call would leave the group unbalanced.
                    composer.startReusableNode()
                    // On first composition a new node is created from the factory. On later passes
                    // the existing node is reused, and the set_impl calls reapply only the values
                    // that changed.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    // Runs between the composite key hash and the modifier, in the same order as
                    // the column node in ExportKtExternalSyntheticLambda2.
                    Updater.reconcile_impl(composer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
                    val delete01 = zzz.getDelete01()
                    val iconModifier = SizeKt.size_3ABfNKs(companion, 14.0f)
                    // The theme composition local is read three times, for the icon tint, the
                    // label style and the label color, so the whole row follows theme changes.
                    val themeLocal = MaterialThemeKt._localMaterialTheme
                    // The icon is decorative, with a null description, sized 14 and tinted
                    // onErrorContainer. The label next to it carries the meaning.
                    IconKt.Icon_ww6aTOc_2(delete01, null, iconModifier,
                        (composer.consume(themeLocal) as `MaterialTheme$Values`).colorScheme.onErrorContainer, composer,
                        432, 0)
                    val label = ArraysKt__ArraysJVMKt.stringResource(R.string.chat_page_clear_all_errors, composer)
                    val labelSmall = (composer.consume(themeLocal) as `MaterialTheme$Values`).typography.labelSmall
                    // The label is drawn in labelSmall, in the same onErrorContainer color as the
                    // icon.
                    TextKt.Text_Nvy7gAk(label, null,
                        (composer.consume(themeLocal) as `MaterialTheme$Values`).colorScheme.onErrorContainer, null, 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, labelSmall, composer, 0, 0, 131066)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val copy01 = zaa.getCopy01()
                    val onErrorContainer = (composer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).colorScheme.onErrorContainer
                    // Copy icon sized 18 and tinted onErrorContainer. Its description is a fixed
                    // literal, not a localized resource.
                    IconKt.Icon_ww6aTOc_2(copy01, "\u590d\u5236\u9519\u8bef\u4fe1\u606f",
                        SizeKt.size_3ABfNKs(companion, 18.0f), onErrorContainer, composer, 432, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            6 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val cancel01 = Cancel01Kt.getCancel01()
                    val description = ArraysKt__ArraysJVMKt.stringResource(R.string.chat_page_dismiss_error, composer)
                    val onErrorContainer = (composer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).colorScheme.onErrorContainer
                    // Matches the copy icon in size and tint, but takes its description from
                    // chat_page_dismiss_error.
                    IconKt.Icon_ww6aTOc_2(cancel01, description, SizeKt.size_3ABfNKs(companion, 18.0f), onErrorContainer,
                        composer, 384, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.book_workbench_status_ready,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            8 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.book_workbench_book_data,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            9 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.book_workbench_active_resources,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            10 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.book_workbench_open_memory,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            11 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Unlike the plain text branches, this label uses the theme's bodySmall
                    // typography.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.extension_selector_tab_story_memory,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).typography.bodySmall,
                        composer, 0, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            12 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // Empty content: nothing is emitted when the check passes, and the group is
                // skipped when it fails. Branches 14 and 15 behave the same way.
                if (!composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            13 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Download icon forced to Color.White instead of a theme color, with no
                    // description and no modifier.
                    IconKt.Icon_ww6aTOc_2(Download01Kt.getDownload01(), null, null, Color.White, composer, 3120, 4)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            14 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (!composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            15 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (!composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            16 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Bare icon with no description, modifier or tint. Branches 19, 20 and the
                    // fallback have the same shape with different image vectors.
                    IconKt.Icon_ww6aTOc_2(EglUtils.getShare03(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            17 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Literal text instead of a resource, so it is not localized. The same holds
                    // for branch 18.
                    TextKt.Text_Nvy7gAk("\u81ea\u7136\u8bed\u8a00/\u7cbe\u786e\u65f6\u95f4", null, 0L, null, 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            18 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk("\u9009\u62e9\u65f6\u95f4", null, 0L, null, 0L, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            19 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(Cancel01Kt.getCancel01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            20 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(Tasks.getForward02(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            21 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Padding is chained before size, so the 16 box sits inside 6 of padding on
                    // each side. The icon is tinted with the theme's primary color and described
                    // by R.string.add.
                    IconKt.Icon_ww6aTOc_2(XMPUtils.getAdd01(),
                        ArraysKt__ArraysJVMKt.stringResource(R.string.add, composer),
                        SizeKt.size_3ABfNKs(OffsetKt.padding_3ABfNKs(companion, 6.0f), 16.0f),
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).colorScheme.primary,
                        composer, 384, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            22 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Branches 22 to 24 supply default-styled Text from tag_input_dialog_title,
                    // tag_input_dialog_label and tag_input_dialog_placeholder in turn.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.tag_input_dialog_title,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            23 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.tag_input_dialog_label,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            24 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.tag_input_dialog_placeholder,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            25 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Branches 25 to 27 follow the same default-styled Text shape, reading the
                    // avatar_change_avatar, avatar_url_dialog_title and avatar_url_hint strings.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.avatar_change_avatar,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            26 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.avatar_url_dialog_title,
                        composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            27 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.avatar_url_hint, composer),
                        null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0,
                        0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            28 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Close icon with no modifier, tinted onSurfaceVariant and described by
                    // update_card_close.
                    IconKt.Icon_ww6aTOc_2(Cancel01Kt.getCancel01(),
                        ArraysKt__ArraysJVMKt.stringResource(R.string.update_card_close, composer), null,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).colorScheme.onSurfaceVariant,
                        composer, 0, 4)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Catches classId 29 and any other unlisted value, including negatives, and draws
                // a Download icon with no description.
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(Download01Kt.getDownload01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
