/*
 * Implements a one-argument function whose behavior is picked by classId, with value as the single
 * Long that every branch uses. Each branch casts the argument to the type it needs: a draw scope,
 * a semantics receiver, a frame awaiter, a SQLite connection, preferences or settings. A
 * mismatched argument fails the cast with ClassCastException. Database branches prepare a
 * statement, bind value as its only parameter, read the result and close the statement in a
 * finally block. Drawing branches read sizes from a Long holding two Float bit patterns and build
 * offsets packed the same way. Cases exist for classId 0 through 14, and any other id falls to the
 * circle-drawing default.
 */
package kotlinx.coroutines.flow

import androidx.appcompat.widget.`Toolbar$3`
import androidx.camera.core.impl.utils.`Exif$$ExternalSyntheticOutline0`
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandlesKt
import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.`ThumbNode$$ExternalSyntheticLambda0`
import androidx.compose.runtime.BroadcastFrameClock.FrameAwaiter
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.LayoutDirection
import androidx.datastore.preferences.core.MutablePreferences
import androidx.room.util.SQLiteConnectionUtil
import androidx.sqlite.SQLiteConnection
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkTypeConverters

import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage

import kotlinx.coroutines.channels.ChannelKt

import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ManagedFileEntity

/**
 * Both fields are fixed at construction, so one instance always runs the same branch with the same
 * value. The object keeps no state between calls.
 */
class `FlowKt__DelayKt$$ExternalSyntheticLambda0`(
    @JvmField val value: Long,
    @JvmField val classId: Int,
) : Function1<Any?, Any?> {

    /**
     * The result type depends on the branch. It can be value itself, Unit, a list of WorkSpec, a
     * ManagedFileEntity or null, the delete branch's changed-row count, a new Settings, or
     * whatever onDrawWithContent returns.
     */
    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            // obj is ignored here, and value is returned boxed as it is.
            0 -> value
            1 -> {
                val scope = obj as CacheDrawScope
                // The size keeps width in the high 32 bits, so shifting right by 32 takes the
                // width's Float bits. For example, a width of 48f gives a radius of 24f.
                val radius = Float.fromBits((scope.cacheParams.getSize_NH_jbRc() shr 32).toInt()) / 2.0f
                val bitmap = SimpleLayoutKt.createHandleImage(scope, radius)
                val filter = BlendModeColorFilter(value, 5)
                // The handle image, color filter and radius are built once here and captured by
                // the lambda that does the later drawing.
                scope.onDrawWithContent(`ThumbNode$$ExternalSyntheticLambda0`(radius, bitmap, filter, 3))
            }
            2 -> {
                val receiver = obj as SemanticsPropertyReceiver
                val key = SelectionHandlesKt.SelectionHandleInfoKey
                val anchor = SelectionHandleAnchor.Middle
                val handle = Handle.Cursor
                // Marks the node with a Cursor handle anchored at Middle, passing value as the
                // second argument and true as the last.
                receiver.set(key, SelectionHandleInfo(handle, value, anchor, true))
                Unit
            }
            3 -> {
                val scope = obj as DrawScope
                // The 4dp size is capped at the scope height, taken from the low 32 bits. For
                // example, a height of 3px with 4dp equal to 10px gives an indicatorSize of 3px.
                val indicatorSize = Math.min(
                    scope.toPx_0680j_4(4.0f),
                    Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()),
                )
                var padding = scope.toPx_0680j_4(6.0f)
                // centeredPadding is the gap left above and below when the indicator is centered
                // vertically. For example, a height of 20px with an indicator of 10px gives 5px.
                val centeredPadding = (Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - indicatorSize) / 2.0f
                // padding becomes the smaller of 6dp and centeredPadding. With 6dp at 15px and
                // centeredPadding at 5px, padding is 5px. The negated comparison also picks
                // centeredPadding when it is NaN.
                if (!(centeredPadding > padding)) {
                    padding = centeredPadding
                }
                if (scope.getLayoutDirection() == LayoutDirection.Rtl) {
                    val center = scope.getCenter_F1C5BW0()
                    val drawContext = scope.getDrawContext()
                    // The size is captured before the scale changes anything, so it can be handed
                    // to the call in the finally block.
                    val previousSize = drawContext.getSize_NH_jbRc()
                    // The canvas is saved before the mirror transform is applied, so the scale
                    // does not leak past this indicator.
                    drawContext.getCanvas().save()
                    try {
                        // Mirror horizontally around the center for right-to-left layouts
                        (drawContext.mSpanFactory as `Toolbar$3`).scale_0AR0LA0(-1.0f, 1.0f, center)
                        CardKt.`drawStopIndicator_EgI2THU$drawIndicator`(scope, value, indicatorSize, padding)
                    } finally {
                        // This runs in finally, so it is reached even if drawIndicator throws. It
                        // receives the draw context and the size saved before the scale.
                        `Exif$$ExternalSyntheticOutline0`.m(drawContext, previousSize)
                    }
                } else {
                    // Left-to-right layouts draw the same indicator with no transform.
                    CardKt.`drawStopIndicator_EgI2THU$drawIndicator`(scope, value, indicatorSize, padding)
                }
                Unit
            }
            4 -> {
                val awaiter = obj as FrameAwaiter
                val onFrame = awaiter.onFrame
                // The continuation is resumed only when both onFrame and continuation are
                // non-null. Otherwise the call does nothing and returns Unit.
                if (onFrame != null) {
                    val continuation = awaiter.continuation
                    if (continuation != null) {
                        // runCatching turns an exception from onFrame into a failed Result. That
                        // failure is delivered to the waiting continuation instead of propagating
                        // out of invoke.
                        continuation.resumeWith(runCatching { onFrame.invoke(value) })
                    }
                }
                Unit
            }
            5 -> {
                val connection = obj as SQLiteConnection
                // Selects rows whose last_enqueue_time is at or after value and whose state is one
                // of the listed codes. The newest enqueues come first.
                val statement = connection.prepare("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
                try {
                    statement.bindLong(1, value)
                    // Each column index is resolved by name once, before the loop, so every row is
                    // read by index.
                    val idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id")
                    val stateColumn = ChannelKt.getColumnIndexOrThrow(statement, "state")
                    val workerClassNameColumn = ChannelKt.getColumnIndexOrThrow(statement, "worker_class_name")
                    val inputMergerClassNameColumn = ChannelKt.getColumnIndexOrThrow(statement, "input_merger_class_name")
                    val inputColumn = ChannelKt.getColumnIndexOrThrow(statement, "input")
                    val outputColumn = ChannelKt.getColumnIndexOrThrow(statement, "output")
                    val initialDelayColumn = ChannelKt.getColumnIndexOrThrow(statement, "initial_delay")
                    val intervalDurationColumn = ChannelKt.getColumnIndexOrThrow(statement, "interval_duration")
                    val flexDurationColumn = ChannelKt.getColumnIndexOrThrow(statement, "flex_duration")
                    val runAttemptCountColumn = ChannelKt.getColumnIndexOrThrow(statement, "run_attempt_count")
                    val backoffPolicyColumn = ChannelKt.getColumnIndexOrThrow(statement, "backoff_policy")
                    val backoffDelayDurationColumn = ChannelKt.getColumnIndexOrThrow(statement, "backoff_delay_duration")
                    val lastEnqueueTimeColumn = ChannelKt.getColumnIndexOrThrow(statement, "last_enqueue_time")
                    val minimumRetentionDurationColumn = ChannelKt.getColumnIndexOrThrow(statement, "minimum_retention_duration")
                    val scheduleRequestedAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "schedule_requested_at")
                    val runInForegroundColumn = ChannelKt.getColumnIndexOrThrow(statement, "run_in_foreground")
                    val outOfQuotaPolicyColumn = ChannelKt.getColumnIndexOrThrow(statement, "out_of_quota_policy")
                    val periodCountColumn = ChannelKt.getColumnIndexOrThrow(statement, "period_count")
                    val generationColumn = ChannelKt.getColumnIndexOrThrow(statement, "generation")
                    val nextScheduleTimeOverrideColumn = ChannelKt.getColumnIndexOrThrow(statement, "next_schedule_time_override")
                    val nextScheduleTimeOverrideGenerationColumn = ChannelKt.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation")
                    val stopReasonColumn = ChannelKt.getColumnIndexOrThrow(statement, "stop_reason")
                    val traceTagColumn = ChannelKt.getColumnIndexOrThrow(statement, "trace_tag")
                    val backoffOnSystemInterruptionsColumn = ChannelKt.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions")
                    val requiredNetworkTypeColumn = ChannelKt.getColumnIndexOrThrow(statement, "required_network_type")
                    val requiredNetworkRequestColumn = ChannelKt.getColumnIndexOrThrow(statement, "required_network_request")
                    val requiresChargingColumn = ChannelKt.getColumnIndexOrThrow(statement, "requires_charging")
                    val requiresDeviceIdleColumn = ChannelKt.getColumnIndexOrThrow(statement, "requires_device_idle")
                    val requiresBatteryNotLowColumn = ChannelKt.getColumnIndexOrThrow(statement, "requires_battery_not_low")
                    val requiresStorageNotLowColumn = ChannelKt.getColumnIndexOrThrow(statement, "requires_storage_not_low")
                    val triggerContentUpdateDelayColumn = ChannelKt.getColumnIndexOrThrow(statement, "trigger_content_update_delay")
                    val triggerMaxContentDelayColumn = ChannelKt.getColumnIndexOrThrow(statement, "trigger_max_content_delay")
                    val contentUriTriggersColumn = ChannelKt.getColumnIndexOrThrow(statement, "content_uri_triggers")
                    val workSpecs = ArrayList<WorkSpec>()
                    // step returns false after the last row. An empty result therefore yields an
                    // empty list.
                    while (statement.step()) {
                        val id = statement.getText(idColumn)
                        // The state and policy columns hold integers that WorkTypeConverters maps
                        // back to their enum types.
                        val state = WorkTypeConverters.intToState(statement.getLong(stateColumn).toInt())
                        val workerClassName = statement.getText(workerClassNameColumn)
                        val inputMergerClassName = statement.getText(inputMergerClassNameColumn)
                        val inputBlob = statement.getBlob(inputColumn)
                        val empty = Data.EMPTY
                        val input = Data.Companion.fromByteArray(inputBlob)
                        val output = Data.Companion.fromByteArray(statement.getBlob(outputColumn))
                        val initialDelay = statement.getLong(initialDelayColumn)
                        val intervalDuration = statement.getLong(intervalDurationColumn)
                        val flexDuration = statement.getLong(flexDurationColumn)
                        val runAttemptCount = statement.getLong(runAttemptCountColumn).toInt()
                        val backoffPolicy = WorkTypeConverters.intToBackoffPolicy(statement.getLong(backoffPolicyColumn).toInt())
                        val backoffDelayDuration = statement.getLong(backoffDelayDurationColumn)
                        val lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn)
                        val minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn)
                        val scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn)
                        // Flag columns treat any nonzero integer as true. For example, 0 reads as
                        // false and 1 or 2 read as true.
                        val runInForeground = statement.getLong(runInForegroundColumn).toInt() != 0
                        val outOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy(statement.getLong(outOfQuotaPolicyColumn).toInt())
                        val periodCount = statement.getLong(periodCountColumn).toInt()
                        val generation = statement.getLong(generationColumn).toInt()
                        val nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn)
                        val nextScheduleTimeOverrideGeneration = statement.getLong(nextScheduleTimeOverrideGenerationColumn).toInt()
                        val stopReason = statement.getLong(stopReasonColumn).toInt()
                        // trace_tag is checked with isNull first, so a SQL NULL becomes a Kotlin
                        // null instead of being read as text.
                        val traceTag = if (statement.isNull(traceTagColumn)) null else statement.getText(traceTagColumn)
                        // A NULL column stays null rather than defaulting to false.
                        val backoffOnSystemInterruptionsValue: Int? =
                            if (statement.isNull(backoffOnSystemInterruptionsColumn)) null
                            else statement.getLong(backoffOnSystemInterruptionsColumn).toInt()
                        // The nullable Int maps to a three-state Boolean: null stays null, 0
                        // becomes false and 2 becomes true.
                        val backoffOnSystemInterruptions: Boolean? =
                            if (backoffOnSystemInterruptionsValue != null) backoffOnSystemInterruptionsValue != 0 else null
                        val requiredNetworkType = WorkTypeConverters.intToNetworkType(statement.getLong(requiredNetworkTypeColumn).toInt())
                        // The network request is stored as a blob and decoded by
                        // WorkTypeConverters, as are the content URI triggers below.
                        val requiredNetworkRequest = WorkTypeConverters.`toNetworkRequest$work_runtime_release`(statement.getBlob(requiredNetworkRequestColumn))
                        val requiresCharging = statement.getLong(requiresChargingColumn).toInt() != 0
                        val requiresDeviceIdle = statement.getLong(requiresDeviceIdleColumn).toInt() != 0
                        val requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowColumn).toInt() != 0
                        val requiresStorageNotLow = statement.getLong(requiresStorageNotLowColumn).toInt() != 0
                        val triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn)
                        val triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn)
                        val contentUriTriggers = WorkTypeConverters.byteArrayToSetOfTriggers(statement.getBlob(contentUriTriggersColumn))
                        // The requirement columns are gathered into one Constraints object before
                        // the WorkSpec is built, since the WorkSpec takes it as a single argument.
                        val constraints = Constraints(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers)
                        workSpecs.add(WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions))
                    }
                    // The list is returned from inside try, and the finally block still closes the
                    // statement afterward.
                    workSpecs
                } finally {
                    // Closing in finally releases the statement even when a column lookup or
                    // conversion throws.
                    statement.close()
                }
            }
            // Stores value in the mutable preferences under HeartBeatInfoStorage.GLOBAL and
            // returns null.
            6 -> {
                (obj as MutablePreferences).set(HeartBeatInfoStorage.GLOBAL, value)
                null
            }
            7 -> {
                val connection = obj as SQLiteConnection
                // The statement is matched on id, and value is bound as that id.
                val statement = connection.prepare("SELECT * FROM managed_files WHERE id = ?")
                try {
                    statement.bindLong(1, value)
                    val idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id")
                    val folderColumn = ChannelKt.getColumnIndexOrThrow(statement, "folder")
                    val relativePathColumn = ChannelKt.getColumnIndexOrThrow(statement, "relative_path")
                    val displayNameColumn = ChannelKt.getColumnIndexOrThrow(statement, "display_name")
                    val mimeTypeColumn = ChannelKt.getColumnIndexOrThrow(statement, "mime_type")
                    val sizeBytesColumn = ChannelKt.getColumnIndexOrThrow(statement, "size_bytes")
                    val createdAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "created_at")
                    val updatedAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "updated_at")
                    // step is called only once, so at most one row is read. No matching row gives
                    // null, and any further matches are ignored.
                    if (statement.step()) {
                        ManagedFileEntity(statement.getLong(idColumn), statement.getText(folderColumn), statement.getText(relativePathColumn), statement.getText(displayNameColumn), statement.getText(mimeTypeColumn), statement.getLong(sizeBytesColumn), statement.getLong(createdAtColumn), statement.getLong(updatedAtColumn))
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
            8 -> {
                val connection = obj as SQLiteConnection
                // Deletes the rows whose id equals value.
                val statement = connection.prepare("DELETE FROM managed_files WHERE id = ?")
                try {
                    statement.bindLong(1, value)
                    // step runs the delete, and its Boolean result is not used.
                    statement.step()
                    // The branch returns what getTotalChangedRows reports for the connection after
                    // the delete.
                    SQLiteConnectionUtil.getTotalChangedRows(connection)
                } finally {
                    statement.close()
                }
            }
            9 -> {
                val settings = obj as Settings
                // Settings is rebuilt through copy, and the new object is returned rather than
                // changing the one passed in.
                val reminderConfig = settings.backupReminderConfig
                // Only the third property of the reminder config is replaced
                settings.copy(
                    backupReminderConfig = reminderConfig.copy(
                        reminderConfig.component1(),
                        reminderConfig.component2(),
                        value,
                        reminderConfig.component4(),
                        reminderConfig.component5(),
                        reminderConfig.component6(),
                    ),
                )
            }
            10 -> {
                val scope = obj as LayoutNodeDrawScope
                // The content is drawn first, so the rectangle below is painted over it.
                scope.drawContent()
                // The overlay color is derived from value together with 0.2f.
                val color = Color.`copy_wmQWz5c$default`(0.2f, value)
                // The height comes from the low 32 bits of the canvas size.
                val height = Float.fromBits((scope.canvasDrawScope.getSize_NH_jbRc() and 0xffffffffL).toInt())
                // The width is fixed at 10f, whatever the canvas width is. For example, a canvas
                // 40f high gives a 10f by 40f rectangle.
                val width = 10.0f.toRawBits().toLong()
                // Packed size: width in the high 32 bits, height in the low 32 bits
                DrawScope.`drawRoundRect_u_Aw5IA$default`(
                    scope, color, 0L,
                    (height.toRawBits().toLong() and 0xffffffffL) or (width shl 32), 0L, null, 250,
                )
                Unit
            }
            11 -> {
                val scope = obj as DrawScope
                // A vertical line is drawn 12dp from the left edge, inset 18dp from both the top
                // and the bottom.
                val x = scope.toPx_0680j_4(12.0f)
                val verticalInset = scope.toPx_0680j_4(18.0f)
                // Packed offsets: x in the high 32 bits, y in the low 32 bits
                val start = (x.toRawBits().toLong() shl 32) or (verticalInset.toRawBits().toLong() and 0xffffffffL)
                // The end point mirrors the top inset from the bottom. For example, with a height
                // of 200px at density 1, the line runs from (12, 18) to (12, 182).
                val endY = Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - verticalInset
                val end = (x.toRawBits().toLong() shl 32) or (endY.toRawBits().toLong() and 0xffffffffL)
                val strokeWidth = scope.toPx_0680j_4(1.0f)
                DrawScope.`drawLine_NGM6Ib0$default`(scope, value, start, end, strokeWidth, 0, 496)
                Unit
            }
            12 -> {
                val scope = obj as DrawScope
                // The center x is half the width, taken from the high 32 bits of the size.
                val centerX = Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) / 2.0f
                // Packed offsets: x in the high 32 bits, y in the low 32 bits
                val start = (centerX.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                val height = Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt())
                val centerXBits = centerX.toRawBits().toLong()
                // The end point shares the start's x and sits at the full height. For example, a
                // size of 100 by 50 draws a 2dp line from (50, 0) to (50, 50).
                val end = (0xffffffffL and height.toRawBits().toLong()) or (centerXBits shl 32)
                val strokeWidth = scope.toPx_0680j_4(2.0f)
                DrawScope.`drawLine_NGM6Ib0$default`(scope, value, start, end, strokeWidth, 0, 496)
                Unit
            }
            13 -> {
                val scope = obj as LayoutNodeDrawScope
                // This case requires a LayoutNodeDrawScope, while the next case and the default
                // only need a DrawScope. All three pass value and the same remaining arguments.
                DrawScope.`drawCircle_VaOC9Bg$default`(scope, value, 0.0f, 0L, null, 0, 126)
                Unit
            }
            14 -> {
                val scope = obj as DrawScope
                DrawScope.`drawCircle_VaOC9Bg$default`(scope, value, 0.0f, 0L, null, 0, 126)
                Unit
            }
            else -> {
                // Any classId outside 0 to 14, including negative ids, ends up here.
                val scope = obj as DrawScope
                DrawScope.`drawCircle_VaOC9Bg$default`(scope, value, 0.0f, 0L, null, 0, 126)
                Unit
            }
        }
    }
}
