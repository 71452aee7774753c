/*
 * Lays out a full-width row node with 8-unit spacing and vertical centering, holding a clickable
 * rounded Surface that takes the remaining width, followed by ChatPageKt.StoryTimePill. The nine
 * captured fields feed both children. The conversation, builder and toaster state, together with a
 * localized warning string, build the Surface's click lambda. Settings, the conversation, the
 * chapter intent entity and two actions go into the Surface's content lambda, and the flag and
 * action in fields 3 and 4 go to the pill. When the composer reports nothing to run, the whole
 * body is skipped to the group end.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.`CardKt$$ExternalSyntheticLambda0`
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`MaterialTheme$Values`
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.`LayoutNode$Companion$Constructor$1`
import com.dokar.sonner.ToasterState
import kotlin.collections.`ArraysKt__ArraysJVMKt`
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.pm.R
import okhttp3.`MultipartBody$Builder`

// Row content of the chat top bar: the title surface followed by the story time pill.
class `ChatPageKt$$ExternalSyntheticLambda169` : (Any?, Any?) -> Any? {
    @JvmField val `f$0`: Conversation
    @JvmField val `f$1`: `MultipartBody$Builder`
    @JvmField val `f$2`: ToasterState
    @JvmField val `f$3`: Boolean
    @JvmField val `f$4`: Function0<*>
    @JvmField val `f$5`: Settings
    @JvmField val `f$6`: ChapterIntentEntity
    @JvmField val `f$7`: Function0<*>
    @JvmField val `f$8`: Function0<*>

    constructor(
        conversation: Conversation,
        builder: `MultipartBody$Builder`,
        toasterState: ToasterState,
        pillFlag: Boolean,
        onPillAction: Function0<*>,
        settings: Settings,
        chapterIntentEntity: ChapterIntentEntity,
        firstAction: Function0<*>,
        secondAction: Function0<*>
    ) {
        this.`f$0` = conversation
        this.`f$1` = builder
        this.`f$2` = toasterState
        this.`f$3` = pillFlag
        this.`f$4` = onPillAction
        this.`f$5` = settings
        this.`f$6` = chapterIntentEntity
        this.`f$7` = firstAction
        this.`f$8` = secondAction
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val gapComposer = composerArg as GapComposer
        val flags = flagsArg as Int
        // The body runs only when shouldExecute allows it, given bit 0 of flags and whether the
        // two low bits equal 2. For example, flags 2 makes the second argument false (2 and 3 is
        // 2), and flags 3 makes it true.
        if (gapComposer.shouldExecute(flags and 1, (flags and 3) != 2)) {
            // Looked up through the composer on each pass that runs. It is also one of the keys
            // that decide whether the click lambda below is rebuilt.
            val str = `ArraysKt__ArraysJVMKt`.stringResource(R.string.chat_page_edit_title_warning, gapComposer)
            val modifierFillMaxWidth: Modifier = SizeKt.fillMaxWidth(`Modifier$Companion`.`$$INSTANCE`, 1.0f)
            val rowMeasurePolicy: RowMeasurePolicy = RowKt.rowMeasurePolicy(
                `Arrangement$SpacedAligned`(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                `Alignment$Companion`.CenterVertically, gapComposer, 54
            )
            // The key hash, the current composition locals and the materialized modifier are
            // gathered before the node opens. The Updater calls below then write them into that
            // node.
            val hashCode = gapComposer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalMap: PersistentCompositionLocalHashMap = gapComposer.currentCompositionLocalScope()
            val modifierMaterializeModifier: Modifier = ZIndexModifierKt.materializeModifier(gapComposer, modifierFillMaxWidth)
            val constructor: `LayoutNode$Companion$Constructor$1` = `ComposeUiNode$Companion`.Constructor
            // A new row node is created only while inserting; on later passes the existing node is
            // reused. In both cases the setters below run against that node.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, rowMeasurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
            Updater.set_impl(gapComposer, currentCompositionLocalMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
            Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(gapComposer, modifierMaterializeModifier, `ComposeUiNode$Companion`.SetModifier)
            val conversation = this.`f$0`
            val conversationChanged = gapComposer.changed(conversation)
            val builder = this.`f$1`
            // Kotlin `or` does not short-circuit, so every changed call runs on each pass. Each
            // one therefore keeps its own remembered slot in step, even after an earlier key has
            // already reported a change.
            val builderChanged = conversationChanged or gapComposer.changedInstance(builder)
            val toasterState = this.`f$2`
            val anyChanged = builderChanged or gapComposer.changed(toasterState) or gapComposer.changed(str)
            var rememberedValue = gapComposer.rememberedValue()
            // The click lambda is rebuilt when any of the four keys changed or when nothing has
            // been remembered yet, as on first composition. Otherwise the stored instance is
            // reused.
            if (anyChanged || rememberedValue === `Composer$Companion`.Empty) {
                val onClick = `GapComposer$$ExternalSyntheticLambda0`(conversation, builder, toasterState, str, 17)
                gapComposer.updateRememberedValue(onClick)
                rememberedValue = onClick
            }
            // Weight 1 with fill makes the Surface take all the width the pill leaves. Its colour
            // is the theme's surface colour at elevation 2 with alpha 0.9, on a shape with 28-unit
            // rounded corners.
            SurfaceKt.Surface_o_FOJdg(
                rememberedValue as Function0<*>, LayoutWeightElement(1.0f, true), false,
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28.0f),
                Color.`copy_wmQWz5c$default`(
                    0.9f,
                    ColorSchemeKt.surfaceColorAtElevation_3ABfNKs(
                        (gapComposer.consume(MaterialThemeKt._localMaterialTheme) as `MaterialTheme$Values`).colorScheme,
                        2.0f
                    )
                ), 0L, 0.0f, 0.0f, null, null,
                Expect_jvmKt.rememberComposableLambda(
                    272844735,
                    `CardKt$$ExternalSyntheticLambda0`(this.`f$5`, conversation, this.`f$6`, this.`f$7`, this.`f$8`, 10),
                    gapComposer
                ), gapComposer, 0, 996
            )
            // Composed after the Surface, so the pill sits at the end of the row.
            ChatPageKt.StoryTimePill(conversation, this.`f$3`, this.`f$4`, gapComposer, 0)
            // Closes the node opened by startReusableNode. Without it, the composer's groups would
            // be left unbalanced.
            gapComposer.end(true)
        } else {
            // Leaves the row and its children as previously composed.
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
