/*
 * Supplies small fixed pieces of Compose UI, either an icon or a one-line label, as two-argument
 * lambdas that a composable host calls with its composer and an integer of changed flags. Each
 * instance fixes one integer id when it is built, and invoke branches on that id to make exactly
 * one Icon, Text or BackButton call, reading any label or content description from string
 * resources through the composer. Every branch follows the same skip-or-draw pattern and returns
 * Unit, so an instance holds no state beyond its id and can be reused across recompositions. Ids 0
 * to 28 have their own branches, and every other value falls through to the final label.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import com.adobe.internal.xmp.XMPUtils
import com.google.android.gms.common.zzz
import com.google.common.math.IntMath
import com.yalantis.ucrop.util.EglUtils
import io.ktor.client.call.UtilsKt
import kotlin.collections.ArraysKt__ArraysJVMKt
import me.quanebex.hugeicons.stroke.ArrowDown01Kt
import me.quanebex.hugeicons.stroke.Book01Kt
import me.quanebex.hugeicons.stroke.Cancel01Kt
import me.quanebex.hugeicons.stroke.FileImportKt
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButtonKt

/**
 * Shared composable content lambdas of the prompt page; [classId] selects which icon or text is drawn.
 */
class PromptPageComposableLambda(
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * The first argument must be the GapComposer and the second the boxed Int flags. A value of
     * another type in either slot throws a ClassCastException before anything is drawn.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The branch depends only on classId and never on the arguments, so a given instance draws
        // the same content on every call. Several ids share identical output: 0, 5 and 16; 6 and
        // 20; 7 and 14; 10 and 18; 12 and 19.
        when (classId) {
            0 -> {
                // The casts are repeated inside each branch, and no local value is shared between
                // branches.
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Two values decide whether this group runs: the low bit of changed, and whether
                // its two low bits differ from 2. For example, changed = 1 gives 1 and true, so
                // the content is drawn. changed = 2 gives 0 and false, which leaves the composer
                // free to skip. changed = 6 also gives 0 and false, because 6 and 3 equals 2.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The content description is read from a string resource through the composer,
                    // so accessibility services announce the delete label. The trailing 12 sets
                    // bits 2 and 3 of the default mask (4 + 8), so the modifier and tint fall back
                    // to Icon's defaults and the null and 0L passed for them are not used.
                    IconKt.Icon_ww6aTOc_2(zzz.getDelete01(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_delete, composer), null, 0L, composer, 0, 12)
                } else {
                    // Skipping moves the composer past this group's recorded content instead of
                    // emitting it again, so the previously drawn icon stays on screen and the
                    // composer stays in step with the rest of the tree.
                    composer.skipToGroupEnd()
                }
                // Every branch returns Unit, which matches the result type of a composable content
                // lambda.
                return Unit
            }
            1 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The default mask 262142 equals 2^18 − 2, so bits 1 through 17 are set and
                    // only bit 0, the text itself, is treated as supplied. Style, color, size and
                    // layout all use Text's defaults, so the zeros, falses and nulls passed in
                    // those positions have no effect.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_injection_content, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Unlike the other branches, this one delegates to the shared BackButton
                    // composable rather than calling Icon or Text directly. It passes null as the
                    // first argument and zero changed flags.
                    BackButtonKt.BackButton(null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // This icon is decorative: its content description is null, so it adds no
                    // accessibility label. The changed value 48 (3 shifted left by 4) marks that
                    // null description argument as static.
                    IconKt.Icon_ww6aTOc_2(FileImportKt.getFileImport(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            4 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    IconKt.Icon_ww6aTOc_2(Cancel01Kt.getCancel01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            5 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws exactly what branch 0 draws: the getDelete01 vector with the
                    // prompt_page_delete description and the same flags.
                    IconKt.Icon_ww6aTOc_2(zzz.getDelete01(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_delete, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            6 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the getShare03 vector described by the export_title string, with
                    // modifier and tint left at their defaults through mask 12. Branch 20 produces
                    // identical output.
                    IconKt.Icon_ww6aTOc_2(EglUtils.getShare03(), ArraysKt__ArraysJVMKt.stringResource(R.string.export_title, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the getTools vector described by prompt_page_edit. Branch 14 repeats
                    // this call unchanged.
                    IconKt.Icon_ww6aTOc_2(UtilsKt.getTools(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_edit, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Like the other icons with a null description, this one is marked static by
                    // the value 48 and gets no accessibility label.
                    IconKt.Icon_ww6aTOc_2(IntMath.getMagicWand01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The getArrowDown01 vector is drawn with no description, at default size and
                    // tint.
                    IconKt.Icon_ww6aTOc_2(ArrowDown01Kt.getArrowDown01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            10 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_name label using the all-defaults mask. Branch 18
                    // draws the same label.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_name, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            11 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_description, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            12 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_enabled label. Branch 19 renders the same resource
                    // with the same arguments.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_enabled, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            13 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the getAdd01 vector and takes its description from
                    // prompt_page_add_entry. Branch 26 uses the same vector but is described by
                    // prompt_page_add, so the two are not interchangeable for screen readers.
                    IconKt.Icon_ww6aTOc_2(XMPUtils.getAdd01(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_add_entry, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            14 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Identical to branch 7, so the edit description and the getTools vector
                    // appear here too.
                    IconKt.Icon_ww6aTOc_2(UtilsKt.getTools(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_edit, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            15 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_mode_injection_tab, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            16 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The third id that draws the getDelete01 vector with the prompt_page_delete
                    // description.
                    IconKt.Icon_ww6aTOc_2(zzz.getDelete01(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_delete, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            17 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_edit_entry label, with every parameter except the text
                    // left at its default.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_edit_entry, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            18 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_name, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            19 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_enabled, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            20 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Repeats branch 6 exactly: the share vector described by the export title.
                    IconKt.Icon_ww6aTOc_2(EglUtils.getShare03(), ArraysKt__ArraysJVMKt.stringResource(R.string.export_title, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            21 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_priority_label, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            22 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_inject_depth label, with styling left entirely to
                    // Text's defaults.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_inject_depth, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            23 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // This is the only branch that passes a modifier: size_3ABfNKs fixes the icon
                    // at 12 dp square. The default mask therefore drops to 8, so only the tint is
                    // defaulted. The changed value 432 is 48 + 384: 384 (3 shifted left by 7)
                    // marks the modifier argument as static, in addition to the null description.
                    IconKt.Icon_ww6aTOc_2(Cancel01Kt.getCancel01(), null, SizeKt.size_3ABfNKs(Modifier.Companion, 12.0f), 0L, composer, 432, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            24 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_new_keyword label.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_new_keyword, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            25 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The getBook01 vector is drawn without a description, using the same 48 and
                    // 12 flags as the other decorative icons.
                    IconKt.Icon_ww6aTOc_2(Book01Kt.getBook01(), null, null, 0L, composer, 48, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            26 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Uses the add vector with the shorter prompt_page_add description, not the
                    // entry-specific one used by branch 13.
                    IconKt.Icon_ww6aTOc_2(XMPUtils.getAdd01(), ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_add, composer), null, 0L, composer, 0, 12)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            27 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_use_regex, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            28 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_case_sensitive label, with every styling parameter
                    // defaulted.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_case_sensitive, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // This branch is reached for any id outside 0 to 28, including negative ones and
                // 29 or above. An unexpected id therefore still draws this label rather than
                // failing.
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Draws the prompt_page_constant_active label with the same all-defaults mask,
                    // 262142, as the other Text branches.
                    TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.prompt_page_constant_active, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
