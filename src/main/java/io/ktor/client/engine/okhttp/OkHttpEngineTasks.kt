/*
 * Drives one suspending operation per call on the object it is given. The operations include
 * shutting down an OkHttp engine, syncing database invalidation triggers, reading stored
 * preferences, pumping a raw byte source, logging server connectors, pruning assistant tags and
 * running delayed idle checks. No method keeps state of its own; each reads and changes only its
 * arguments, so calls may come in any order.
 */
package io.ktor.client.engine.okhttp

import androidx.compose.material3.internal.ripple.AndroidRippleNode
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl
import androidx.compose.ui.text.font.AsyncFontListLoader
import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures
import androidx.room.InvalidationTracker
import androidx.room.TriggerBasedInvalidationTracker
import com.google.firebase.datastorage.JavaDataStorage
import dev.chrisbanes.haze.HazeSourceNode
import io.ktor.server.application.Application
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.internal.OS_NAME
import io.ktor.util.pipeline.PipelineContext
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.CloseToken
import io.ktor.utils.io.discard
import io.ktor.utils.io.jvm.javaio.RawSourceChannel
import java.io.EOFException
import kotlinx.coroutines.JobImpl
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.job
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.service.ConversationSession
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailVM
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.ui.pages.stats.StatsVM

class OkHttpEngineTasks {
    /**
     * Waits for every in-flight request before tearing down the clients. If the wait fails, the
     * error is held so that each cached client still has its connection pool evicted and its
     * executor shut down. The error is then rethrown.
     */
    suspend fun closeEngine(input: OkHttpEngine) {
        // The cached clients are read before the join, so clients added to the cache during the
        // wait are not shut down.
        val clients = input.clientCache.values
        var error: Throwable? = null
        try {
            input.requestsJob.job.join()
        } catch (e: Throwable) {
            error = e
        }

        for (client in clients) {
            client.connectionPool.evictAll()
            client.dispatcher.executorService.shutdown()
        }
        if (error != null) throw error
    }

    suspend fun resetAnimation(input: AndroidRippleNode) =
        input.animatedFocusRingInterpolation.snapTo(0f)

    suspend fun handlePointerInput(input: SuspendingPointerInputModifierNodeImpl) =
        with(input._pointerInputEventHandler) { input.invoke() }

    suspend fun loadFontList(input: AsyncFontListLoader) =
        input.load()

    suspend fun fetchMeasurementStatus(input: MeasurementManagerFutures.Api33Ext5JavaImpl) =
        input.mMeasurementManager.getMeasurementApiStatus()

    suspend fun syncInvalidationTriggers(input: InvalidationTracker) =
        input.implementation.syncTriggers()

    suspend fun syncBasedTriggers(input: TriggerBasedInvalidationTracker) =
        input.syncTriggers()

    /**
     * Gives an empty map when the data flow ends without emitting, or when the first value is
     * null.
     */
    suspend fun readPreferencesMap(input: JavaDataStorage) =
        input.dataStore.data.firstOrNull()?.asMap() ?: emptyMap()

    suspend fun drawHazeSource(input: HazeSourceNode) =
        withFrameNanos(input::draw)

    suspend fun discardChannel(input: ByteChannel) =
        input.discard()

    suspend fun runTooltip(input: suspend () -> Unit) =
        input.invoke()

    suspend fun proceedPipeline(input: PipelineContext<*, *>) {
        input.proceed()
    }

    suspend fun joinJob(input: JobImpl) =
        input.join()

    /**
     * A closed or failed channel yields null here instead of throwing.
     */
    suspend fun receiveOrNull(input: Channel<*>) =
        input.receiveCatching().getOrNull()

    suspend fun disposeApplication(input: Application) =
        input.disposeAndJoin()

    /**
     * Suspends until the engine has resolved its connectors, then logs one line per connector.
     */
    suspend fun logConnectors(input: EmbeddedServer<CIOApplicationEngine, *>) {
        val engine = input.engine
        val connectors = engine.resolvedConnectorsDeferred.await()
        connectors.forEach { connector ->
            val host = connector.host.let { host ->
                if ("windows" in OS_NAME && host == "0.0.0.0") "127.0.0.1" else host
            }
            input.environment.log.info(
                "Responding at ${connector.type.name.lowercase()}://$host:${connector.port}"
            )
        }
    }

    suspend fun <T> runChatCompletion(input: suspend () -> T) =
        input.invoke()

    suspend fun awaitByteContent(input: ByteReadChannel) =
        input.awaitContent()

    // Reads from the source until at least [min] bytes are buffered or the source is exhausted.
    suspend fun pumpRawSource(input: RawSourceChannel, min: Int) {
        val source = input.source
        val buffer = input.buffer
        var rc: Long = 0L

        // The loop keeps reading until the buffer holds at least min bytes or a read reports the
        // end of the source. If the buffer already holds min bytes, it never reads and the source
        // stays open.
        while (buffer.size < min && rc >= 0) {
            // Presetting -1 makes an EOFException count the same as a -1 end-of-source count.
            rc = -1L
            try {
                rc = source.readAtMostTo(buffer, Long.MAX_VALUE)
            } catch (e: EOFException) {}
        }

        // The source is closed only when the last read hit its end. For example, with min 10, 4
        // bytes buffered and a read of 8, the loop stops at 12 bytes and the source stays open.
        if (rc == -1L) {
            source.close()
            input.job.complete()
            input.closedToken = CloseToken(null)
        }
    }

    suspend fun collectFlow(input: Flow<*>) =
        input.collect()

    /**
     * The session state is checked only after the 5 second wait, so references or work started
     * during the wait keep the session from going idle.
     */
    suspend fun idleSession(input: ConversationSession) {
        delay(5000L)
        if (input.refCount.get() <= 0 && !input.isGenerating && !input.isStoryMemoryScanning) {
            input.onIdle(input.id)
        }
    }

    suspend fun setLevelValue(input: ParcelableSnapshotMutableFloatState, level: Int) {
        input.floatValue = level.toFloat()
    }

    suspend fun resetFlagAfterDelay(input: MutableState<Boolean>) {
        // A flag that is already false returns at once. A true flag is set to false 3 seconds
        // later without being checked again.
        if (!input.value) return

        delay(3000)
        input.value = false
    }

    suspend fun invokeAfterDelay(input: () -> Unit) {
        delay(5000)
        input.invoke()
    }

    /**
     * First removes tag ids from assistants whose tags no longer exist, then removes tag
     * definitions that no assistant uses. For example, tags {a, b} with one assistant tagged [a,
     * x] leave that assistant with [a] and the tag list with only a.
     */
    suspend fun pruneAssistantTags(input: AssistantDetailVM) {
        val state = input.settings.value
        val validTagIds = state.assistantTags.mapTo(mutableSetOf()) { it.id }
        val prunedAssistants = state.assistants.map { assistant ->
            val prunedTags = assistant.tags.filter { it in validTagIds }
            // An assistant whose tags all survive is kept as is rather than copied.
            if (prunedTags.size == assistant.tags.size) assistant else assistant.copy(tags = prunedTags)
        }
        val usedTagIds = prunedAssistants.flatMapTo(mutableSetOf()) { it.tags }
        val prunedAssistantTags = state.assistantTags.filter { it.id in usedTagIds }

        // The settings store is written only when a pass removed something. Comparing sizes is
        // enough for the tags because filtering can only remove entries.
        if (prunedAssistants != state.assistants || prunedAssistantTags.size != state.assistantTags.size) {
            input.settingsStore.update(
                state.copy(
                    assistants = prunedAssistants,
                    assistantTags = prunedAssistantTags,
                )
            )
        }
    }

    suspend fun clearBackupPreview(input: BackupVM) =
        input.clearSafetySnapshotPreview()

    suspend fun syncMcp(input: McpManager) {
        input.syncAll()
    }

    suspend fun loadStatistics(input: me.quanebex.rikkahub.ui.pages.stats.StatsVM) =
        input.loadStats()
}
