/*
 * Draws one of five dialogs or bottom sheets, chosen by the class id given to the constructor,
 * each wired to the single captured builder. Ids 0, 2 and 3 show an AlertDialog for a String or an
 * AssistantMemory plus a callback. Id 1 shows a ModalBottomSheet for an Assistant, and any other
 * id shows a ModalBottomSheet with a pager for an McpServerConfig. In every branch the dismiss
 * lambda is remembered and rebuilt only when the builder instance changes, while the item and
 * callback reach the content through remembered composable lambdas. Every branch except id 1 folds
 * change bits for its two arguments into flags and skips to the group end when there is nothing to
 * run.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.pager.PagerStateKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.SheetDefaultsKt
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import kotlin.collections.`ArraysKt___ArraysKt`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.`BufferedChannel$$ExternalSyntheticLambda2`
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.AssistantMemory
import me.quanebex.rikkahub.ui.pages.assistant.AssistantPageKt
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantMcpPageKt
import me.quanebex.rikkahub.ui.pages.log.`LogPageKt$$ExternalSyntheticLambda0`
import okhttp3.`MultipartBody$Builder`

// Shared dialog/sheet content lambda; the class id selects which dialog or bottom sheet is shown.
class `ChatPageKt$$ExternalSyntheticLambda172` : (Any?, Any?, Any?, Any?) -> Any? {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: `MultipartBody$Builder`

    constructor(builder: `MultipartBody$Builder`, classId: Int) {
        // Any value other than 0 to 3 falls through to the McpServerConfig branch.
        this.`$r8$classId` = classId
        this.`f$0` = builder
    }

    override fun invoke(arg: Any?, callbackArg: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        // Both sheet branches build their sheet state from a set containing only these two values.
        val expanded = SheetValue.Expanded
        val hidden = SheetValue.Hidden
        val builder = this.`f$0`
        val unit = Unit
        // rememberedValue returns this sentinel when a slot holds nothing yet. Comparing by
        // identity tells a fresh slot apart from a stored value.
        val empty: NeverEqualPolicy = `Composer$Companion`.Empty
        when (this.`$r8$classId`) {
            0 -> {
                val str = arg as String
                val function1 = callbackArg as Function1<*, *>
                val gapComposer = composerArg as GapComposer
                val intValue = flagsArg as Int
                // Change bits for the string are added only when the caller left bits 1–2 clear: 2
                // if the composer reports it unchanged, 4 if it changed. For example, intValue 0
                // with an unchanged string gives 2.
                var flags = if ((intValue and 6) == 0) {
                    intValue or (if (!gapComposer.changed(str)) 2 else 4)
                } else {
                    intValue
                }
                // In the same way, bits 4–5 get 16 or 32 for the callback instance, but only when
                // the caller left them clear.
                if ((intValue and 0x30) == 0) {
                    flags = flags or (if (gapComposer.changedInstance(function1)) 32 else 16)
                }
                // Masking with 0x93 keeps bits 0, 1, 4 and 7, so the result equals 146 only for
                // 128+16+2. With intValue 0 and nothing changed, flags is 18 and 18 and 0x93 is
                // 18, so the second argument is true. With intValue 128 the masked value is 146,
                // so it is false.
                if (gapComposer.shouldExecute(flags and 1, (flags and 0x93) != 146)) {
                    val changedInstance = gapComposer.changedInstance(builder)
                    var rememberedValue = gapComposer.rememberedValue()
                    // The dismiss lambda is keyed only on the builder instance. The string and the
                    // callback are not keys here; they reach the dialog through the text lambda
                    // instead.
                    if (changedInstance || rememberedValue === empty) {
                        rememberedValue = `ChatDrawerKt$$ExternalSyntheticLambda0`(builder, 11)
                        gapComposer.updateRememberedValue(rememberedValue)
                    }
                    CardKt.AlertDialog_Oix01E0(
                        rememberedValue as Function0<*>,
                        Expect_jvmKt.rememberComposableLambda(47182955, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 5), gapComposer), null,
                        Expect_jvmKt.rememberComposableLambda(-893737687, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 6), gapComposer), null,
                        BackgroundKt.`_lambda$_1834658329`,
                        Expect_jvmKt.rememberComposableLambda(-157635002, `ChatDrawerKt$$ExternalSyntheticLambda3`(2, str, function1), gapComposer),
                        null, 0L, 0L, 0L, 0L, null, gapComposer, 1772592, 16276
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                val assistant = arg as Assistant
                val function1 = callbackArg as Function1<*, *>
                val gapComposer = composerArg as GapComposer
                // This branch reads no flags and has no skip path, so the sheet state and the
                // sheet are composed on every call.
                val sheetState: SheetState = SheetDefaultsKt.rememberBottomSheetState(
                    `ArraysKt___ArraysKt`.toSet(arrayOf(hidden, expanded)), null, gapComposer, 54, 4
                )
                val changedInstance = gapComposer.changedInstance(builder)
                var rememberedValue = gapComposer.rememberedValue()
                if (changedInstance || rememberedValue === empty) {
                    rememberedValue = `ChatDrawerKt$$ExternalSyntheticLambda0`(builder, 4)
                    gapComposer.updateRememberedValue(rememberedValue)
                }
                val onDismiss = rememberedValue as Function0<*>
                // The callback, builder and assistant are captured together for the sheet's
                // content.
                val content: ComposableLambdaImpl = Expect_jvmKt.rememberComposableLambda(
                    1396192516, `BufferedChannel$$ExternalSyntheticLambda2`(function1, builder, assistant, 9), gapComposer
                )
                CardKt.ModalBottomSheet_YbuCTN8(
                    onDismiss, null, sheetState, 0.0f, false, null, 0L, 0L, 0L,
                    AssistantPageKt.`_lambda$_1768099945`, null, null, content, gapComposer, 24576, 3078, 7146
                )
            }
            2 -> {
                val assistantMemory = arg as AssistantMemory
                val function1 = callbackArg as Function1<*, *>
                val gapComposer = composerArg as GapComposer
                val intValue = flagsArg as Int
                // Uses the same flag handling as id 0, but compares the AssistantMemory by
                // equality through changed.
                var flags = if ((intValue and 6) == 0) {
                    intValue or (if (!gapComposer.changed(assistantMemory)) 2 else 4)
                } else {
                    intValue
                }
                if ((intValue and 0x30) == 0) {
                    flags = flags or (if (gapComposer.changedInstance(function1)) 32 else 16)
                }
                if (gapComposer.shouldExecute(flags and 1, (flags and 0x93) != 146)) {
                    val changedInstance = gapComposer.changedInstance(builder)
                    var rememberedValue = gapComposer.rememberedValue()
                    if (changedInstance || rememberedValue === empty) {
                        rememberedValue = `ChatDrawerKt$$ExternalSyntheticLambda0`(builder, 5)
                        gapComposer.updateRememberedValue(rememberedValue)
                    }
                    CardKt.AlertDialog_Oix01E0(
                        rememberedValue as Function0<*>,
                        Expect_jvmKt.rememberComposableLambda(2097060787, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 2), gapComposer), null,
                        Expect_jvmKt.rememberComposableLambda(-1815233039, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 3), gapComposer), null,
                        AssistantMcpPageKt.`_lambda$_1432559569`,
                        Expect_jvmKt.rememberComposableLambda(906260814, `LogPageKt$$ExternalSyntheticLambda0`(2, assistantMemory, function1), gapComposer),
                        null, 0L, 0L, 0L, 0L, null, gapComposer, 1772592, 16276
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            3 -> {
                val str = arg as String
                val function1 = callbackArg as Function1<*, *>
                val gapComposer = composerArg as GapComposer
                val intValue = flagsArg as Int
                var flags = if ((intValue and 6) == 0) {
                    // The test is written the other way round from id 0 but yields the same bits:
                    // 4 when changed, 2 when not.
                    intValue or (if (gapComposer.changed(str)) 4 else 2)
                } else {
                    intValue
                }
                if ((intValue and 0x30) == 0) {
                    flags = flags or (if (gapComposer.changedInstance(function1)) 32 else 16)
                }
                if (gapComposer.shouldExecute(flags and 1, (flags and 0x93) != 146)) {
                    val changedInstance = gapComposer.changedInstance(builder)
                    var rememberedValue = gapComposer.rememberedValue()
                    if (changedInstance || rememberedValue === empty) {
                        rememberedValue = `ChatDrawerKt$$ExternalSyntheticLambda0`(builder, 0)
                        gapComposer.updateRememberedValue(rememberedValue)
                    }
                    CardKt.AlertDialog_Oix01E0(
                        rememberedValue as Function0<*>,
                        Expect_jvmKt.rememberComposableLambda(-916223488, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 0), gapComposer), null,
                        Expect_jvmKt.rememberComposableLambda(-1770762946, `ChatDrawerKt$$ExternalSyntheticLambda1`(builder, 4), gapComposer), null,
                        BackgroundKt.`lambda$1669664892`,
                        Expect_jvmKt.rememberComposableLambda(1242395163, `ChatDrawerKt$$ExternalSyntheticLambda3`(0, str, function1), gapComposer),
                        null, 0L, 0L, 0L, 0L, null, gapComposer, 1772592, 16276
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                val mcpServerConfig = arg as McpServerConfig
                val function1 = callbackArg as Function1<*, *>
                val gapComposer = composerArg as GapComposer
                val intValue = flagsArg as Int
                var flags = if ((intValue and 6) == 0) {
                    intValue or (if (gapComposer.changed(mcpServerConfig)) 4 else 2)
                } else {
                    intValue
                }
                if ((intValue and 0x30) == 0) {
                    flags = flags or (if (gapComposer.changedInstance(function1)) 32 else 16)
                }
                if (gapComposer.shouldExecute(flags and 1, (flags and 0x93) != 146)) {
                    // Three values are remembered here in a fixed order, and each rememberedValue
                    // call reads the next slot. Reordering them or making one conditional would
                    // shift the others. This first one has no key, so the page-count supplier is
                    // created once and then kept.
                    var pageCount = gapComposer.rememberedValue()
                    if (pageCount === empty) {
                        pageCount = `ChatPageKt$$ExternalSyntheticLambda42`(9)
                        gapComposer.updateRememberedValue(pageCount)
                    }
                    val pagerState: DefaultPagerState = PagerStateKt.rememberPagerState(pageCount as Function0<*>, gapComposer, 384, 3)
                    var rememberedScope = gapComposer.rememberedValue()
                    if (rememberedScope === empty) {
                        // The composition-bound scope is created once and kept. It goes into the
                        // sheet content together with the pager state.
                        rememberedScope = Updater.createCompositionCoroutineScope(gapComposer)
                        gapComposer.updateRememberedValue(rememberedScope)
                    }
                    val coroutineScope = rememberedScope as CoroutineScope
                    val sheetBuilder = this.`f$0`
                    // As in the other branches, the dismiss lambda is rebuilt only when the
                    // builder instance changes.
                    val changedInstance = gapComposer.changedInstance(sheetBuilder)
                    var onDismiss = gapComposer.rememberedValue()
                    if (changedInstance || onDismiss === empty) {
                        onDismiss = `ChatDrawerKt$$ExternalSyntheticLambda0`(sheetBuilder, 24)
                        gapComposer.updateRememberedValue(onDismiss)
                    }
                    CardKt.ModalBottomSheet_YbuCTN8(
                        onDismiss as Function0<*>, null,
                        SheetDefaultsKt.rememberBottomSheetState(
                            `ArraysKt___ArraysKt`.toSet(arrayOf(hidden, expanded)), null, gapComposer, 54, 4
                        ), 0.0f, false, null, 0L, 0L, 0L, null, null, null,
                        Expect_jvmKt.rememberComposableLambda(
                            1034499999,
                            `ChatListKt$$ExternalSyntheticLambda32`(pagerState, coroutineScope, mcpServerConfig, function1, sheetBuilder, 7),
                            gapComposer
                        ), gapComposer, 0, 3072, 8186
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
        // Every branch ends here and returns Unit.
        return unit
    }
}
