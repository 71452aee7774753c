/*
 * Renders the parts of a snapshot preview summary, and classId picks which part a call draws. Ids
 * 0 to 4 each draw one Text line from payload.settingsSummary, made of a Chinese label followed by
 * one value. Id 5 lays out a padded column with a heading and four counts taken from
 * payload.snapshot.summary. Any other id re-enters PreviewSummaryCard with the same payload. Every
 * drawing branch checks the change flags first and calls skipToGroupEnd when it may reuse the
 * previous output.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import kotlin.jvm.functions.Function2
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem
import me.quanebex.rikkahub.data.snapshot.SnapshotPreviewPayload

/**
 * classId is fixed at construction and selects the branch in invoke, while payload is read on
 * every call and never cached.
 */
class SafetySnapshotsTabLambda42(val payload: SnapshotPreviewPayload, val classId: Int, marker: Byte) : Function2<Any?, Any?, Unit> {

    // Always builds the recompose callback of the preview summary card; the index is ignored.
    constructor(payload: SnapshotPreviewPayload, index: Int) : this(payload, 6, 0)

    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The low two bits decide skipping: changed = 2 gives 2 and 3 = 2, so the
                // comparison is false and the line may be skipped unless bit 0 forces it.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The string is built each time the body runs, so a new payload value shows on
                    // the next recomposition of this row.
                    TextKt.Text_Nvy7gAk("当前助手：${payload.settingsSummary.currentAssistantName}", null, 0L, null, 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            1 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk("助手数量：${payload.settingsSummary.assistantCount}", null, 0L, null, 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            2 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk("提供商数量：${payload.settingsSummary.providerCount}", null, 0L, null, 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            3 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk("世界书数量：${payload.settingsSummary.lorebookCount}", null, 0L, null, 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            4 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk("快捷消息数量：${payload.settingsSummary.quickMessageCount}", null, 0L, null, 0L, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            5 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Padded column listing the snapshot's item counts
                    val modifier = OffsetKt.padding_3ABfNKs(Modifier, 16.0f)
                    // Children are spaced 6dp apart and start-aligned, inside the 16dp padding set
                    // above.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(6.0f, true,
                            `ZslControlImpl$$ExternalSyntheticLambda1`(16)), Alignment.Start, composer, 6)
                    // The key hash, composition locals and materialized modifier are read before
                    // the node starts, because they come from the surrounding composition and are
                    // then written into the node.
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    // A new node is created only while inserting for the first time; on later
                    // passes the existing node is reused and its properties are updated below.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // Updater.set_impl applies a value when inserting or when it differs from the
                    // stored one, so unchanged properties cause no node update.
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // The theme is read through its composition local, so the heading follows the
                    // current MaterialTheme typography.
                    val titleSmall = (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.titleSmall
                    TextKt.Text_Nvy7gAk("快照摘要", null, 0L, null, 0L, FontWeight.Medium, null, 0L,
                            null, null, 0L, 0, false, 0, 0, titleSmall, composer, 1572870, 0, 131006)
                    // These counts come from snapshot.summary, not settingsSummary, so this column
                    // describes the stored snapshot rather than the current settings.
                    val snapshot: SafetySnapshotItem = payload.snapshot
                    TextKt.Text_Nvy7gAk("会话 ${snapshot.summary.conversationCount}", null, 0L, null, 0L, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                    TextKt.Text_Nvy7gAk("角色卡 ${snapshot.summary.characterCardCount}", null, 0L, null, 0L, null, null, 0L,
                            null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                    TextKt.Text_Nvy7gAk("世界书 ${snapshot.summary.lorebookCount}", null, 0L, null, 0L, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                    TextKt.Text_Nvy7gAk("文件 ${snapshot.summary.fileCount}", null, 0L, null, 0L, null, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                    // Ends the group opened for the column node, after its five Text children have
                    // been emitted.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                val composer = p1 as GapComposer
                // updateChangedFlags(1) passes a changed value with bit 0 set, which makes
                // PreviewSummaryCard run its body instead of skipping.
                PreviewSummaryCard(payload, composer, Updater.updateChangedFlags(1))
            }
        }
    }
}
