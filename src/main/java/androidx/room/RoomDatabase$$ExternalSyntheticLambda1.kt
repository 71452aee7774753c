/*
 * Runs one of many unrelated no-argument actions against the single captured object `f$0`, and the
 * integer `$r8$classId` given at construction picks which action. Each branch first casts `f$0` to
 * the type it expects, so an id paired with the wrong kind of object fails with a
 * ClassCastException when invoke runs, not at construction. The object is never replaced, but each
 * call of invoke reads its current state again, so repeated calls can give different results. Ids
 * 0 through 28 each have their own branch, and any other id falls through to building a framework
 * SQLite open helper.
 */
package androidx.room

import android.app.Activity
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28
import androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode
import androidx.compose.foundation.text.modifiers.TextStringSimpleNode
import androidx.compose.material3.AnchoredDraggableDefaultAnimationSpec
import androidx.compose.material3.ClockDialNode
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SliderState
import androidx.compose.material3.`ThumbNode$onAttach$1`
import androidx.compose.material3.TwoRowsTopAppBarOverrideScope
import androidx.compose.material3.internal.FloatProducer
import androidx.compose.material3.internal.ripple.AndroidRippleNode
import androidx.compose.runtime.NestedContentMap
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistryWrapper
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.runtime.snapshots.SnapshotStateObserver.ObservedScopeMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.text.platform.style.ShaderBrushSpan
import androidx.compose.ui.unit.Density
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.paging.FlattenedPageEventStorage
import androidx.paging.HintHandler
import androidx.paging.LoadType
import androidx.paging.MulticastedPagingData
import androidx.paging.PageEvent
import androidx.paging.compose.`LazyPagingItems$pagingDataPresenter$1`
import androidx.room.coroutines.PassthroughConnectionPool
import androidx.room.paging.CommonLimitOffsetImpl
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper.OpenHelper
import androidx.work.`WorkerFactory$$ExternalSyntheticBUOutline0`

import coil3.svg.internal.AndroidSvg

import io.ktor.http.`Url$$ExternalSyntheticLambda1`
import io.ktor.server.cio.backend.calculateSelectionMagnifierCenterAndroid_hUlJWOE

import java.io.File
import java.util.concurrent.Callable

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch

import okhttp3.internal.`_UtilJvmKt$$ExternalSyntheticLambda0`
import okhttp3.internal.http.StatusLine

/**
 * `f$0` is typed Any? so that one class can carry objects of many types, and `$r8$classId` must
 * name the branch that knows how to cast it.
 */
class `RoomDatabase$$ExternalSyntheticLambda1`(@JvmField val `f$0`: Any?, @JvmField val `$r8$classId`: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (`$r8$classId`) {
            // The result of the Callable and any exception it throws pass straight through,
            // because id 0 adds no handling of its own.
            0 -> return (this.`f$0` as Callable<*>).call()
            // Looks up the input method service from the context of the view held as contentMap;
            // the cast to the non-null InputMethodManager throws if the lookup returns null.
            1 -> return ((this.`f$0` as NestedContentMap).contentMap as View)
                .context
                .getSystemService("input_method") as InputMethodManager
            // The false argument builds the connection as not being a full editor, as the platform
            // BaseInputConnection constructor defines it.
            2 -> return BaseInputConnection((this.`f$0` as LegacyTextInputMethodRequest)
                .view, false)
            3 -> {
                val textFieldMagnifierNode = this.`f$0` as TextFieldMagnifierNodeImpl28
                // The magnifier size goes in as its packed Long, and the packed result is wrapped
                // back into an Offset.
                return Offset(
                    calculateSelectionMagnifierCenterAndroid_hUlJWOE(
                        textFieldMagnifierNode.textFieldState,
                        textFieldMagnifierNode.textFieldSelectionState,
                        textFieldMagnifierNode.textLayoutState,
                        textFieldMagnifierNode.magnifierSize.packedValue))
            }
            4 -> {
                val textAnnotatedStringNode = this.`f$0` as TextAnnotatedStringNode
                // Clearing the substitution and then invalidating semantics, measurement and draw
                // makes the node's next passes use its original text; this branch always returns
                // true.
                textAnnotatedStringNode.textSubstitution = null
                invalidateSemantics(textAnnotatedStringNode)
                invalidateMeasurement(textAnnotatedStringNode)
                invalidateDraw(textAnnotatedStringNode)
                return true
            }
            5 -> {
                val textStringSimpleNode = this.`f$0` as TextStringSimpleNode
                // Performs the same reset as id 4, but for the simple string node.
                textStringSimpleNode.textSubstitution = null
                invalidateSemantics(textStringSimpleNode)
                invalidateMeasurement(textStringSimpleNode)
                invalidateDraw(textStringSimpleNode)
                return true
            }
            6 -> {
                val thumbNode = this.`f$0` as ClockDialNode
                // Starts the block on the node's coroutine scope and returns Unit without waiting
                // for the block to finish.
                thumbNode.coroutineScope.launch(block = `ThumbNode$onAttach$1`(thumbNode, null, 26))
                return Unit
            }
            // Yields 0 when there is no scroll behavior, and otherwise yields the collapsed
            // fraction of its state.
            7 -> return ((this.`f$0` as TwoRowsTopAppBarOverrideScope).
                scrollBehavior?.state)?.collapsedFraction?:0.0.toFloat()
            8 -> {
                val drawerState = this.`f$0` as DrawerState
                val density = drawerState.density as Density?
                return if (density != null) {
                    val animationSpec = AnchoredDraggableDefaultAnimationSpec
                    density.toPx_0680j_4(400.0f)
                } else {
                    `WorkerFactory$$ExternalSyntheticBUOutline0`.`m$1`("The density on DrawerState (", drawerState,
                        ") was not set. Did you use DrawerState with the ModalNavigationDrawer or DismissibleNavigationDrawer composables?")
                    null
                }
            }
            9 -> {
                val sliderState = this.`f$0` as SliderState
                // Fires the finish callback only when no drag is in progress, so it is skipped
                // while the thumb is still being dragged.
                if (!sliderState.isDragging) {
                    sliderState.onValueChangeFinished?.invoke()
                }
                return Unit
            }
            10 -> {
                // This branch only schedules a redraw of the ripple node.
                invalidateDraw(this.`f$0` as AndroidRippleNode)
                return Unit
            }
            11 -> return if ((
                this.`f$0` as FloatProducer).invoke() >= 1.0f) {
                1.0f
            } else {
                0.3f
            }
            12 -> {
                val saveableHolder = this.`f$0` as SaveableHolder
                val saver = saveableHolder.saver
                val value = saveableHolder.value
                // Saves the current value with the holder itself as the saver's scope; a null
                // value instead goes to the helper with its message, and the branch yields null.
                if (value != null) {
                    return saver.save( saveableHolder,  value)
                }
                `_UtilJvmKt$$ExternalSyntheticLambda0`.`m$3`("Value should be initialized")
                return null
            }
            // Yields null when there is no controller and also when saving wrote nothing, so
            // callers never receive an empty bundle.
            13 -> return (this.`f$0` as SaveableStateRegistryWrapper)
                    ._controller?.run {
                        val bundleOf = bundleOf()
                        performSave(bundleOf)
                        if (bundleOf.isEmpty) null else bundleOf
                    }
            14 -> {
                // Delivers every pending invalidation to the onChanged callback of its scope map
                // while holding observedScopeMapsLock, and repeats the whole pass while
                // drainChanges keeps returning true.
                val snapshotStateObserver = this.`f$0` as SnapshotStateObserver
                while (true) {
                    synchronized (snapshotStateObserver.observedScopeMapsLock) {
                        // If notifications are already being sent, this pass sends nothing and
                        // only drains changes, which blocks re-entry.
                        if (!snapshotStateObserver.sendingNotifications) {
                            snapshotStateObserver.sendingNotifications = true
                            try {
                                val mutableVector = snapshotStateObserver.observedScopeMaps
                                val content = mutableVector.content
                                val size = mutableVector.size
                                var i = 0
                                // Walks only the first size entries of the vector's backing array,
                                // which may be longer than that.
                                for (mapIndex in 0 until size) {
                                    val observedScopeMap = content[mapIndex] as ObservedScopeMap
                                    val mutableScatterSet = observedScopeMap.invalidated
                                    val onChanged = observedScopeMap.onChanged
                                    val elements = mutableScatterSet.elements as Array<Any>
                                    val metadata = mutableScatterSet.metadata
                                    val length = metadata.size - 2
                                    // Each metadata word describes eight slots; a byte below 0x80 marks a filled slot.
                                    if (length >= 0) {
                                        var groupIndex = 0
                                        while (true) {
                                            val word = metadata[groupIndex]
                                            var start = i
                                            if ((word.inv() shl  7) and word and -9187201950435737472L !=
                                                (-9187201950435737472L)) {
                                                // slotCount is 8 for every group but the last. With
                                                // length 2, group 0 gives (0-2).inv() = 1, ushr 31 =
                                                // 0, so 8 slots; group 2 gives (0).inv() = -1, ushr
                                                // 31 = 1, so 7 slots.
                                                val slotCount = 8 - ((groupIndex - length).inv() ushr 31)
                                                var slot = start
                                                var slotBits = word
                                                while (slot < slotCount) {
                                                    // The low byte of slotBits is the metadata of the
                                                    // current slot, and shifting by 8 moves to the next
                                                    // one; the element index is groupIndex times 8 plus
                                                    // slot.
                                                    if ((slotBits and 0xFFL) < 128) {
                                                        onChanged(elements[(groupIndex shl 3) + slot])
                                                    }
                                                    slotBits = slotBits shr  8
                                                    slot++
                                                }
                                                // Scanning the shorter last group ends the walk;
                                                // otherwise the groupIndex == length check below
                                                // ends it.
                                                if (slotCount != 8) {
                                                    break
                                                }
                                                i = start
                                            }
                                            if (groupIndex == length) {
                                                break
                                            }
                                            groupIndex++
                                        }
                                    }
                                    // The set is cleared only after its callbacks have run, so
                                    // each invalidation is delivered once per pass.
                                    mutableScatterSet.clear()
                                    i = 0
                                }
                            } finally {
                                // Resetting the flag in finally means a throwing callback does not
                                // leave later calls unable to send.
                                snapshotStateObserver.sendingNotifications = false
                            }
                        }
                    }
                    // The outer loop exits only when drainChanges returns false.
                    if (!snapshotStateObserver.drainChanges()) {
                        break
                    }
                }
                return Unit
            }
            15 -> {
                val shaderBrushSpan = this.`f$0` as ShaderBrushSpan
                // A shader is built only when the size is specified and non-empty; any other size
                // yields null.
                val spanSize = shaderBrushSpan.size
                // 9205357640488583168L packs two NaN dimensions, i.e. an unspecified size
                return if (spanSize.packedValue !=
                    9205357640488583168L &&
                    !Size.isEmpty_impl(spanSize.packedValue)) {
                    shaderBrushSpan.shaderBrush.createShader_uvyYCjk(spanSize.packedValue)
                } else {
                    null
                }
            }
            16 -> {
                (this.`f$0` as DisposableHandle).dispose()
                return Unit
            }
            17 -> run {
                // Gets the file by invoking the held lambda on each call and accepts it only with
                // the extension preferences_pb. For example, settings.preferences_pb gives its
                // absolute file, while settings.pb goes to the helper with a message and yields
                // null.
                val file = (this.`f$0` as `Url$$ExternalSyntheticLambda1`).invoke() as File
                val extension = file.extension
                if (extension == "preferences_pb") {
                    return file.absoluteFile
                }
                `WorkerFactory$$ExternalSyntheticBUOutline0`.`m$2`("File extension for file: ", file,
                    " does not match required extension for Preferences file: preferences_pb")
                return null
            }
            18 -> return (this.`f$0` as ViewModelStoreOwner).savedStateHandlesVM
            19 -> run {
                // Yields true unless an activity is present and in the middle of a configuration
                // change, so a null activity yields true.
                val activity = this.`f$0` as Activity?
                return !(activity != null && activity.isChangingConfigurations)
            }
            20 -> {
                val keys = this.`f$0` as Array<NavKey>
                // Spreads the array so that the back stack starts with those keys in the same
                // order.
                return NavBackStack(*keys)
            }
            21 -> {
                // Looks only at the first stored event and returns it only if it is a refresh
                // Insert; any other event, or an empty list, gives null.
                val event = (((this.`f$0` as MulticastedPagingData).accumulated
                        .logger as StatusLine)
                        .protocol as FlattenedPageEventStorage)
                        .asEvents.firstOrNull()
                return if (event is PageEvent.Insert && event.loadType == LoadType.REFRESH) event else null
            }
            22 -> {
                (this.`f$0` as `LazyPagingItems$pagingDataPresenter$1`)
                    ._onPagesUpdatedFlow.tryEmit(Unit)
                return Unit
            }
            23 -> run {
                val roomDatabase = (this.`f$0` as InvalidationTracker).database
                // Yields true outside compatibility mode; in compatibility mode it yields true
                // only while the database is open.
                return !roomDatabase.inCompatibilityMode() || roomDatabase.isOpenInternal()
            }
            24 -> {
                (this.`f$0` as Runnable).run()
                return Unit
            }
            // Passes the fixed name :memory: rather than a file name.
            25 -> return (this.`f$0` as AndroidSvg).open(":memory:")
            26 -> {
                val bundledSQLiteConnectionPool = this.`f$0` as PassthroughConnectionPool
                // Each call opens a new connection through the driver on the pool's file name, and
                // nothing here keeps the connection.
                return bundledSQLiteConnectionPool.driver.open( bundledSQLiteConnectionPool.fileName)
            }
            27 -> run {
                val job = (this.`f$0` as CommonLimitOffsetImpl).invalidationFlowJob
                // A null job means there is nothing to cancel.
                job?.cancel(null)
                return Unit
            }
            28 -> {
                val savedStateRegistryOwner = this.`f$0` as  SavedStateRegistryOwner
                // Each call registers one new Recreator observer on the owner's lifecycle.
                savedStateRegistryOwner.lifecycle.addObserver(Recreator( savedStateRegistryOwner, 0))
                return Unit
            }
            else -> run {
                val frameworkSQLiteOpenHelper = this.`f$0` as FrameworkSQLiteOpenHelper
                // A named database with the no-backup flag set gets an absolute path inside
                // noBackupFilesDir; in every other case the name is passed as it is, including
                // null.
                val openHelper = if (frameworkSQLiteOpenHelper.name == null ||
                    !frameworkSQLiteOpenHelper.useNoBackupDirectory)
                {
                    OpenHelper(
                        frameworkSQLiteOpenHelper.context,
                        frameworkSQLiteOpenHelper.name,
                        HintHandler(7),
                        frameworkSQLiteOpenHelper.callback,
                        frameworkSQLiteOpenHelper.allowDataLossOnRecovery)
                } else {
                    // The !! throws if the context reports no no-backup directory.
                    val file = File(frameworkSQLiteOpenHelper.context.noBackupFilesDir!!,
                        frameworkSQLiteOpenHelper.name as String)
                    val absolutePath = file.absolutePath
                    val hintHandler = HintHandler(7)
                    val callback = frameworkSQLiteOpenHelper.callback
                    val allowDataLossOnRecovery = frameworkSQLiteOpenHelper.allowDataLossOnRecovery
                     OpenHelper(
                        frameworkSQLiteOpenHelper.context, absolutePath,  hintHandler,  callback,
                        allowDataLossOnRecovery)
                }
                // Write-ahead logging is set after construction, by copying the current flag from
                // the outer helper.
                openHelper.setWriteAheadLoggingEnabled(
                    frameworkSQLiteOpenHelper.writeAheadLoggingEnabled)
                return openHelper
            }
        }
    }
}
