/*
 * Routes every value a flow emits to one of many handlers chosen by classId, an integer fixed at
 * construction. Each branch casts channel, and usually the value, to the types it expects, then
 * sends, stores or acts on it. A mismatch between the id and the real types throws
 * ClassCastException before the branch has any effect. Ids 10 and 11 go to the typed overloads at
 * the end. Any id not matched from 0 to 25 falls through to the settings branch.
 */
package androidx.paging

import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.CursorAnchorInfo
import androidx.activity.BackEventCompat
import androidx.camera.camera2.pipe.compat.AndroidCameraDevice
import androidx.camera.camera2.pipe.compat.Camera2CameraStatusMonitor
import androidx.camera.camera2.pipe.compat.CameraState
import androidx.camera.camera2.pipe.compat.CameraStateOpen
import androidx.camera.camera2.pipe.compat.VirtualAndroidCameraDevice
import androidx.camera.camera2.pipe.compat.VirtualCameraState
import androidx.camera.camera2.pipe.internal.CameraStatusMonitor.CameraStatus
import androidx.camera.camera2.pipe.internal.CameraStatusMonitor.CameraStatus.CameraAvailable
import androidx.camera.camera2.pipe.internal.CameraStatusMonitor.CameraStatus.CameraPrioritiesChanged
import androidx.camera.camera2.pipe.internal.CameraStatusMonitor.CameraStatus.CameraUnavailable
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.material3.internal.BackHandlerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NestedContentMap
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.ui.graphics.GraphicsContext
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.node.HitTestResultKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.MotionDurationScaleImpl
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final
import androidx.lifecycle.Lifecycle
import androidx.paging.compose.LazyPagingItems
import androidx.room.paging.CommonLimitOffsetImpl
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import com.google.firebase.sessions.SessionData
import com.google.firebase.sessions.SharedSessionRepositoryImpl
import com.google.firebase.sessions.SharedSessionRepositoryImpl.NotificationType
import dev.chrisbanes.haze.HazeSourceNode
import io.ktor.server.routing.RouteSelector
import io.ktor.server.sse.DefaultServerSSESession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlowImpl
import kotlinx.coroutines.flow.internal.CombineKt
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.event.AppEvent
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.ui.pages.chat.ChatVM
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchState
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchVM
import me.quanebex.rikkahub.utils.JsonKt
import me.quanebex.rikkahub.utils.UiState
import okhttp3.internal.http.StatusLine
import org.koin.core.Koin
import retrofit2.RequestFactory

/**
 * Forwards each emitted value to [channel]; [classId] selects how the value is handled.
 */
class ChannelFlowCollector(val channel: Any?, val classId: Int) : FlowCollector<Any?> {

    /**
     * Uses id 0, so each value is sent unchanged and emit suspends until the channel accepts it.
     */
    constructor(channel: SendChannel<*>) : this(channel, 0)

    /**
     * The scope argument is not stored; only the manager becomes the channel, and id 20 selects
     * the config-diff branch.
     */
    constructor(scope: CoroutineScope, channel: McpManager) : this(channel, 20)

    /**
     * Dispatches on classId; for most ids the value is cast before use, so a value of the wrong
     * type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> (channel as SendChannel<Any?>).send(value)
            1 -> {
                // Available and unavailable statuses both go to the availability flow; a
                // priorities change emits only Unit, so the status object itself is not passed on.
                val monitor = channel as Camera2CameraStatusMonitor
                when (val status = value as CameraStatus) {
                    is CameraAvailable -> monitor._cameraAvailability.emit(status)
                    is CameraUnavailable -> monitor._cameraAvailability.emit(status)
                    is CameraPrioritiesChanged -> monitor._cameraPriorities.emit(Unit)
                }
            }
            2 -> {
                val state = value as CameraState
                val virtualState = channel as VirtualCameraState
                // Under the lock, storing currentVirtualAndroidCamera and emitting the open state
                // happen as one step, so the stored device always matches the device in the
                // emitted state.
                synchronized(virtualState.lock) {
                    if (state is CameraStateOpen) {
                        // Wrap the opened device so callers see the virtual camera
                        val device = VirtualAndroidCameraDevice(state.cameraDevice as AndroidCameraDevice)
                        virtualState.currentVirtualAndroidCamera = device
                        virtualState.emitState(CameraStateOpen(device))
                    } else {
                        // Any state other than open passes through unchanged and leaves
                        // currentVirtualAndroidCamera as it was.
                        virtualState.emitState(state)
                    }
                }
            }
            3 -> {
                val contentMap = channel as NestedContentMap
                // The view-based handwriting call is made only on API 34 or higher; on older
                // versions the emission has no effect.
                if (Build.VERSION.SDK_INT >= 34) {
                    contentMap.imm.startStylusHandwriting(contentMap.contentMap as View)
                }
            }
            // The value is ignored; each emission calls the map's own startStylusHandwriting.
            4 -> (channel as NestedContentMap).startStylusHandwriting()
            5 -> {
                // The content map is reached through the factory's baseUrl field, and the cursor
                // info is forwarded for its view.
                val contentMap = (channel as RequestFactory).baseUrl as NestedContentMap
                contentMap.requireImm().updateCursorAnchorInfo(contentMap.contentMap as View, value as CursorAnchorInfo)
            }
            // Any emission turns the autofill highlight off; the value is never read.
            6 -> (channel as TextFieldDecoratorModifierNode).`autofillHighlightOn$delegate`.value = false
            7 -> {
                // The gesture progress goes through PredictiveBackEasing, and snapTo jumps to the
                // result without animating.
                val event = value as BackEventCompat
                (channel as Animatable<Float, *>).snapTo(BackHandlerKt.PredictiveBackEasing.transform(event.progress))
            }
            // Any Number is accepted; for example an Int 2 becomes 2.0f.
            8 -> (channel as MotionDurationScaleImpl).`_scaleFactor$delegate`.floatValue = (value as Number).toFloat()
            9 -> {
                val store = channel as DataStoreImpl<*>
                // Once the cached state is Final, no further read is started.
                if (store.inMemoryCache.currentState !is Final<*>) {
                    store.readDataAndUpdateCache(true)
                }
            }
            // The casts give these calls the static types IndexedValue and PageEvent, so Kotlin
            // picks the typed overloads below instead of recursing into this method.
            10 -> emit(value as IndexedValue<*>)
            11 -> emit(value as PageEvent<*>)
            // trySend never suspends; if the channel cannot take the Unit, the result is ignored
            // and the signal is dropped.
            12 -> (channel as BufferedChannel<Unit>).trySend(value as Unit)
            13 -> (channel as LazyPagingItems<*>).`loadState$delegate`.value = value as CombinedLoadStates
            14 -> {
                val impl = channel as CommonLimitOffsetImpl<*>
                val pagingSource = impl.pagingSource
                // When the tracker's _isOpen flag is set, collection ends with a
                // CancellationException, which coroutines treat as cancellation rather than
                // failure.
                if (pagingSource.invalidateCallbackTracker._isOpen) {
                    throw CancellationException("PagingSource is invalid")
                }
                // The source is invalidated only after refreshComplete is true, so a signal that
                // arrives before then does nothing.
                if (impl.refreshComplete.get()) {
                    pagingSource.invalidate()
                }
            }
            15 -> {
                // The cast only checks that the value is a Boolean; its content is unused, and the
                // lambda runs on every emission.
                value as Boolean
                (channel as () -> Any?).invoke()
            }
            16 -> {
                val data = value as SessionData
                val repository = channel as SharedSessionRepositoryImpl
                // The data is stored first, so it is in place before appForeground runs and
                // subscribers are notified.
                repository.localSessionData = data
                if (repository.pendingForegroundCheck) {
                    // The flag is cleared before appForeground is called, so a pending check runs
                    // only once.
                    repository.pendingForegroundCheck = false
                    repository.appForeground()
                }
                // Subscribers are notified on every emission, with the new session id.
                repository.notifySubscribers(data.sessionDetails.sessionId, NotificationType.GENERAL)
            }
            17 -> {
                // Release the cached graphics layer once the lifecycle drops to CREATED or below
                if ((value as Lifecycle.State) <= Lifecycle.State.CREATED) {
                    val node = channel as HazeSourceNode
                    val area: Koin = node.area
                    val optionRegistry = area.optionRegistry as ParcelableSnapshotMutableState<GraphicsLayer?>
                    val layer = optionRegistry.value
                    if (layer != null) {
                        (HitTestResultKt.currentValueOf(node, CompositionLocalsKt.LocalGraphicsContext) as GraphicsContext)
                            .releaseGraphicsLayer(layer)
                    }
                    // Lifecycle states DESTROYED, INITIALIZED and CREATED reach here, but STARTED
                    // and RESUMED do not; null is written even when no layer was cached.
                    optionRegistry.value = null
                }
            }
            // A null value is replaced by CombineKt.NULL before sending, so no null goes into the
            // producer's channel.
            18 -> (channel as ProducerCoroutine<Any?>)._channel.send(value ?: CombineKt.NULL)
            19 -> {
                val event = value as AppEvent.Speak
                (channel as CustomTtsStateImpl).speak(event.text)
            }
            20 -> {
                val configs = value as List<McpServerConfig>
                val manager = channel as McpManager
                val appScope = manager.appScope
                // runCatching covers filtering, diffing and logging, and prints the stack trace
                // instead of failing the collection; failures inside the launched coroutines are
                // not caught here.
                runCatching {
                    Log.i("McpManager", "update configs: $configs")
                    // Only configs with enable set are compared against the current client keys.
                    val enabled = configs.filter { it.commonOptions.enable }
                    // The equality lambda compares ids only, so two configs with the same id and
                    // different settings count as equal.
                    val (toAdd, toRemove) = RouteSelector.checkDifferent(
                        manager.clients.keys.toList(),
                        enabled
                    ) { a, b -> a.id == b.id }
                    Log.i("McpManager", "to_add: $toAdd")
                    Log.i("McpManager", "to_remove: $toRemove")
                    // Each add and remove runs in its own coroutine in appScope, so emit returns
                    // without waiting and the order of these calls is not fixed.
                    for (config in toAdd) {
                        appScope.launch { manager.addClient(config) }
                    }
                    for (config in toRemove) {
                        appScope.launch { manager.removeClient(config) }
                    }
                }.onFailure { it.printStackTrace() }
            }
            // Writing the value publishes the new string to any readers of this state.
            21 -> (channel as MutableState<String>).value = value as String
            22 -> (channel as ChatVM)._updateState.value = value as UiState<Nothing>
            23 -> (channel as StoryMemoryWorkbenchVM)._state.value = value as StoryMemoryWorkbenchState
            24 -> {
                val error = value as Throwable
                (channel as ToasterState).show(message = error.message ?: "\u9519\u8bef", type = ToastType.Error)
            }
            // StateFlow skips a value equal to its current one, so repeated equal emissions reach
            // no collector.
            25 -> (channel as StateFlowImpl<Any?>).value = value
            else -> {
                // Ids outside 0 to 25, including negative ids, arrive here; the settings are
                // encoded as JSON and sent as an "update" server-sent event.
                val settings = value as Settings
                val json = JsonKt.getJsonInstant().encodeToString(Settings.serializer(), settings)
                (channel as DefaultServerSSESession).send(data = json, event = "update")
            }
        }
    }

    /**
     * Sends the page event into the producer scope's channel and suspends until it is accepted; a
     * channel closed for sending does not fail the collector.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun emit(event: PageEvent<*>) {
        try {
            (channel as SimpleProducerScopeImpl<Any?>).channel.send(event)
        } catch (e: ClosedSendChannelException) {
            // The downstream has closed; the event is dropped
        }
    }

    /**
     * Emits to the shared flow first and records on the logger only after that emit returns, so a
     * suspended emit also delays the record.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun emit(value: IndexedValue<*>) {
        val koin = channel as Koin
        (koin.resolver as SharedFlowImpl<Any?>).emit(value)
        (koin.logger as StatusLine).record(value)
    }
}
