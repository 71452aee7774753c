/*
 * Builds the story memory maintenance section, where kind picks one of three composable bodies
 * that share the captured status, callbacks and state. Kind 0 wraps a SectionCard whose body is a
 * new kind-2 instance. Kind 2 shows a status message, a progress bar while scanning, and a FlowRow
 * whose content is a kind-1 instance made by the secondary constructor. Kind 1 lays out the retry,
 * cancel and optional extra buttons. The Scanning status decides both whether the progress bar
 * shows and which buttons are usable.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.camera.camera2.pipe.`CameraId$$ExternalSyntheticOutline0`
import androidx.camera.core.impl.utils.`Exif$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FlowRowScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.CardKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Modifier
import com.google.firebase.remoteconfig.`RemoteConfigComponent$$ExternalSyntheticLambda1`
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.pages.history.HistoryPageKtLambda2

// kind 0: the section card item, 1: the action button row, otherwise: the section card body
class StoryMemoryWorkbenchPageLambda66(
    val status: StoryMemoryUpdateStatus,
    val onRetry: Function0<*>,
    val onCancel: Function0<*>?,
    val onChange: Function1<*, *>?,
    val state: MutableState<*>,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Takes onRetry before status and always sets kind to 1, so it builds only the button-row
     * variant.
     */
    constructor(
        onRetry: Function0<*>,
        status: StoryMemoryUpdateStatus,
        onCancel: Function0<*>?,
        onChange: Function1<*, *>?,
        state: MutableState<*>,
    ) : this(status, onRetry, onCancel, onChange, state, 1)

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val empty = Composer.Empty
        // Each kind casts the receiver to a different scope type, so an instance used in the wrong
        // slot fails at the cast.
        when (kind) {
            0 -> {
                receiver as LazyItemScopeImpl
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The card body is passed as a composable lambda remembered under a fixed key,
                    // so it recomposes with the current status and callbacks.
                    SectionCard(
                        "记忆维护",
                        Expect_jvmKt.rememberComposableLambda(
                            -700327200,
                            StoryMemoryWorkbenchPageLambda66(status, onRetry, onCancel, onChange, state, 2),
                            composer
                        ),
                        composer,
                        54
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                receiver as FlowRowScopeInstance
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // While Scanning, the retry button is disabled, and the same enabled flag also
                    // governs the button shown for onChange.
                    val scanning = status is StoryMemoryUpdateStatus.Scanning
                    val enabled = !scanning
                    CardKt.Button(
                        onRetry, null, enabled, null, null, null, null, null,
                        SkillsPageKt.`lambda$1933076341`, composer, 805306368, 506
                    )
                    // onCancel is read once into a local, so the null check and the button use the
                    // same value; the cancel button appears only while scanning with a non-null
                    // callback.
                    val cancel = onCancel
                    if (scanning && cancel != null) {
                        // Separate replace-group keys per branch keep the slot table aligned when
                        // scanning starts or ends.
                        composer.startReplaceGroup(-1253048900)
                        CardKt.TextButton(
                            cancel, null, false, null, null, null,
                            SkillsPageKt.`lambda$1726926045`, composer, 805306368, 510
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1252740419)
                        composer.end(false)
                    }
                    // onChange only decides whether this button is shown; its click handler is
                    // built from state, not from onChange.
                    if (onChange != null) {
                        composer.startReplaceGroup(-1252668685)
                        var onClick = composer.rememberedValue()
                        // The handler is remembered with no keys, so it is made on first
                        // composition and kept from then on.
                        if (onClick == empty) {
                            onClick = HistoryPageKtLambda2(state, 20)
                            composer.updateRememberedValue(onClick)
                        }
                        CardKt.TextButton(
                            onClick as Function0<*>, null, enabled, null, null, null,
                            SkillsPageKt.`_lambda$_1265254764`, composer, 805306374, 506
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1252197795)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                receiver as ColumnScopeInstance
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val text: String
                    // Singleton statuses are matched by equality, while Scanning and Updated,
                    // which carry data, are matched by type.
                    if (status == StoryMemoryUpdateStatus.Idle) {
                        text = "扫描会读取当前书本全部历史，按剧情历史顺序分段维护时间线，并写入长期关系、当前场景、章节意图和用户画像候选。"
                    } else if (status == StoryMemoryUpdateStatus.Updating) {
                        text = "故事记忆正在随本轮对话更新。"
                    } else if (status is StoryMemoryUpdateStatus.Scanning) {
                        // Both notes are empty unless their condition holds: isResumable false and
                        // failedChunks 0 add nothing, while failedChunks 3 gives a note carrying 3
                        // before the skipped-chunk text.
                        val resumedNote = if (status.isResumable) "，已从上次断点继续" else ""
                        val failedChunks = status.failedChunks
                        val failedNote = if (failedChunks > 0) {
                            `CameraId$$ExternalSyntheticOutline0`.m(failedChunks, "，", " 段解析失败已跳过")
                        } else {
                            ""
                        }
                        // The message carries the percent from storyMemoryProgressPercent, the
                        // completed and total message counts and the step from
                        // storyMemoryChunkStep, then the resumed and failed notes and a closing
                        // bracket.
                        val progressPercent = storyMemoryProgressPercent(status)
                        val completedMessages = status.completedMessages
                        val totalMessages = status.totalMessages
                        val chunkStep = storyMemoryChunkStep(status)
                        text = `Exif$$ExternalSyntheticOutline0`.m(
                            `Exif$$ExternalSyntheticOutline0`.m_3(
                                "正在维护时间线 ", progressPercent, "%（已分析 ", "/", completedMessages
                            ).append(totalMessages).append(" 条内容，第 ").append(chunkStep).append(" 段"),
                            resumedNote,
                            failedNote,
                            "）"
                        )
                    } else if (status is StoryMemoryUpdateStatus.Updated) {
                        text = "扫描完成，故事记忆已更新。"
                    } else if (status == StoryMemoryUpdateStatus.Skipped) {
                        text = "扫描完成，暂时没有发现需要写入的新记忆。"
                    } else if (status == StoryMemoryUpdateStatus.Failed) {
                        text = "扫描失败，请稍后重试或检查后台模型配置。"
                    } else if (status == StoryMemoryUpdateStatus.Timeout) {
                        text = "扫描超时，已保留此前成功写入的部分。"
                    } else {
                        // A status that matches none of the branches reaches this call, and the
                        // lambda returns null instead of Unit without drawing anything.
                        if (status != StoryMemoryUpdateStatus.Canceled) {
                            `RemoteConfigComponent$$ExternalSyntheticLambda1`.m()
                            return null
                        }
                        text = "扫描已取消。"
                    }
                    // Typography and colour are read from the MaterialTheme values in the
                    // composition local, so the text follows the active theme.
                    val local = MaterialThemeKt._localMaterialTheme
                    val bodyMedium = (composer.consume(local) as MaterialTheme.Values).typography.bodyMedium
                    TextKt.Text_Nvy7gAk(
                        text, null,
                        (composer.consume(local) as MaterialTheme.Values).colorScheme.onSurfaceVariant, null, 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 131066
                    )
                    if (status is StoryMemoryUpdateStatus.Scanning) {
                        composer.startReplaceGroup(1503859473)
                        // The progress lambda is rebuilt whenever status is unequal to the last
                        // one, so a new Scanning value with fresh counts replaces the old lambda.
                        val invalid = composer.changed(status)
                        var progress = composer.rememberedValue()
                        if (invalid || progress == empty) {
                            progress = StoryMemoryWorkbenchPageLambda109(status, 0)
                            composer.updateRememberedValue(progress)
                        }
                        // The bar fills the full width and reads its value through the lambda.
                        ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(
                            progress as Function0<*>,
                            SizeKt.fillMaxWidth(Modifier, 1.0f), 0L, 0L, 0, 0.0f, null,
                            composer, 48
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1504367842)
                        composer.end(false)
                    }
                    // The action row is a FlowRow spaced 8 and 6, so buttons wrap onto new lines
                    // when space runs out.
                    OffsetKt.FlowRow(
                        null,
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                        Arrangement.SpacedAligned(6.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                        null,
                        0,
                        0,
                        Expect_jvmKt.rememberComposableLambda(
                            -386273403,
                            StoryMemoryWorkbenchPageLambda66(onRetry, status, onCancel, onChange, state),
                            composer
                        ),
                        composer,
                        1573296,
                        57
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
