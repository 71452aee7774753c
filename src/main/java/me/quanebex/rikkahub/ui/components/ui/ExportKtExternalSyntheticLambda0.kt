/*
 * Turns a captured callback into one of a fixed set of composable buttons, picking the branch by
 * classId on every call. The first invoke argument is treated as the composer and the second as an
 * Int of flags. Most branches run the same skip check and then hand the callback to
 * CardKt.TextButton together with a prebuilt content lambda held by another page or component
 * file. Other branches pass the callback straight to a named composable such as
 * McpPickerKt.TakePicButton or ChatPageKt.FeatureGuideDialog. Both fields are fixed at
 * construction, so every invocation of one instance takes the same branch.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material3.CardKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.dokar.sonner.`CloseButtonKt$$ExternalSyntheticLambda0`

import me.quanebex.rikkahub.ui.components.ai.ExtensionContentKt
import me.quanebex.rikkahub.ui.components.ai.McpPickerKt
import me.quanebex.rikkahub.ui.components.message.ChatMessageAvatarKt
import me.quanebex.rikkahub.ui.pages.chat.BackgroundKt
import me.quanebex.rikkahub.ui.pages.chat.ChatPageKt
import me.quanebex.rikkahub.ui.pages.extensions.SkillsPageKt
import me.quanebex.rikkahub.ui.pages.imggen.ImgGenPageKt
import me.quanebex.rikkahub.ui.pages.setting.SettingPageKt

// Shared composable lambda; classId selects which button content is rendered for the captured callback.
class ExportKtExternalSyntheticLambda0(
    @JvmField val classId: Int,
    @JvmField val function: Function0<*>
) : Function2<Any?, Any?, Any?> {

    /**
     * Secondary constructor that takes the callback first; the middle Int is dropped and never
     * stored, so only classId and function reach the instance. Example:
     * ExportKtExternalSyntheticLambda0(cb, 0, 7) gives classId 7, which renders
     * McpPickerKt.TakePicButton with cb.
     */
    constructor(function: Function0<*>, unused: Int, classId: Int) : this(classId, function)

    /**
     * Always returns Unit. p1 must be a GapComposer, or the cast throws ClassCastException. In the
     * branches that read p2, it must be a boxed Int, or that cast fails as well.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        // classId is matched against 0 to 24; any other value, including a negative one, falls
        // through to the else branch.
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // shouldExecute receives the low bit of the flags and whether the two low bits
                // differ from 2. Example: flags 2 passes 0 and false, flags 1 passes 1 and true,
                // and flags 3 passes 1 and true. When the call returns false, the branch calls
                // skipToGroupEnd instead of emitting the button.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = FormKt.`lambda$875586688`
                    // The callback goes in as the first argument and the content lambda in the
                    // seventh position. The nulls and false leave the other parameters unset, and
                    // the two trailing Ints go to the callee unchanged. Every TextButton branch
                    // below uses this same argument shape.
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    // Skipping leaves the group's previously emitted content in place without
                    // re-running it.
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The click wrapper is cached in the composer's next remembered slot. It is
                    // rebuilt only when function differs from the value recorded on the last pass,
                    // or when the slot still holds Empty on first composition. As long as the
                    // callback is unchanged, the IconButton therefore keeps the same click lambda
                    // across recompositions.
                    val changed = composer.changed(function)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === `Composer$Companion`.Empty) {
                        // Builds the click handler as a CloseButtonKt lambda with id 11 holding
                        // function, and stores it so later passes reuse it.
                        remembered = `CloseButtonKt$$ExternalSyntheticLambda0`(11, function)
                        composer.updateRememberedValue(remembered)
                    }
                    // Unlike the TextButton branches, the click argument here is the remembered
                    // wrapper, not function itself, and the content comes from McpPickerKt.
                    CardKt.IconButton(remembered as Function0<*>, null, false, null, null, McpPickerKt.`_lambda$_2044663899`,
                        composer, 1572864, 62)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = McpPickerKt.`lambda$1080920657`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = McpPickerKt.`_lambda$_147648556`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val composer = p1 as GapComposer
                // p2 is never read in this branch, and there is no shouldExecute check. The
                // composable is called directly with Updater.updateChangedFlags(1) as its flags.
                ExtensionContentKt.ManageButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            5 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = McpPickerKt.`_lambda$_408784523`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            6 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = McpPickerKt.`_lambda$_448195421`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                val composer = p1 as GapComposer
                // Same pattern as the ManageButton branch: function is passed straight through and
                // p2 is ignored. Branches 7 to 11 differ only in which McpPickerKt button receives
                // the callback.
                McpPickerKt.TakePicButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            8 -> {
                val composer = p1 as GapComposer
                McpPickerKt.ImagePickButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            9 -> {
                val composer = p1 as GapComposer
                McpPickerKt.VideoPickButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            10 -> {
                val composer = p1 as GapComposer
                McpPickerKt.AudioPickButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            11 -> {
                val composer = p1 as GapComposer
                McpPickerKt.FilePickButton(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            12 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = ChatMessageAvatarKt.`_lambda$_1809098369`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            13 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = BackgroundKt.`lambda$1255249698`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            14 -> {
                val composer = p1 as GapComposer
                // This branch also ignores p2; the callback goes to ChatPageKt.FeatureGuideDialog
                // instead of a button.
                ChatPageKt.FeatureGuideDialog(function, composer, Updater.updateChangedFlags(1))
                return unit
            }
            15 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = BackgroundKt.`_lambda$_51315247`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            16 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`lambda$1973575941`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            17 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`lambda$1748277744`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            18 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`lambda$638756461`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            19 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`lambda$1642562317`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            20 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`_lambda$_100603358`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            21 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SkillsPageKt.`lambda$809122033`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            22 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Passes the ImgGenPageKt content inline instead of through a local, with the
                    // same arguments as the other TextButton branches.
                    CardKt.TextButton(function, null, false, null, null, null, ImgGenPageKt.`lambda$1287173112`, composer,
                        805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            23 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    CardKt.TextButton(function, null, false, null, null, null, ImgGenPageKt.`_lambda$_555302602`, composer,
                        805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            24 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SettingPageKt.`lambda$794209629`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Reached for classId 25 and for any value outside 0 to 24. An unknown id
                // therefore still renders a TextButton with SettingPageKt content instead of
                // failing.
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val content = SettingPageKt.`lambda$1334508532`
                    CardKt.TextButton(function, null, false, null, null, null, content, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
