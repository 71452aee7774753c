/*
 * Performs one cleanup, setup or callback action chosen by an integer case number, applying it to
 * a single untyped target that the action casts to the type it needs. The constructor stores the
 * target and case number, and invokeSuspend does all the work: a when block inside run picks the
 * branch, and an early return@run leaves the block so the method ends with Unit. Most branches
 * finish with Unit, while a few return a value directly: a text classification session or null,
 * the target itself, or a file count and byte total. A target whose runtime type does not match
 * its branch fails with ClassCastException, except in case 1, which uses a safe cast.
 */
package coil3.disk

import android.content.Context
import android.util.Log
import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import android.widget.Toast
import androidx.camera.camera2.impl.DeferredUseCaseCameraRequestControl
import androidx.camera.camera2.impl.UseCaseCameraImpl
import androidx.camera.camera2.pipe.compat.CaptureSessionState
import androidx.camera.core.Logger
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.SessionConfig
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.material3.TooltipStateImpl
import androidx.compose.ui.node.NodeChain
import androidx.paging.MulticastedPagingData
import com.google.firebase.sessions.settings.SessionConfigs
import io.modelcontextprotocol.kotlin.sdk.client.SseClientTransport
import io.pebbletemplates.pebble.PebbleEngine
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.cancel
import me.quanebex.common.android.getAppTempFolder
import me.quanebex.rikkahub.RikkaHubApp
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.fts.MessageFtsManager
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.ui.permission.PermissionState
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailVM
import me.quanebex.rikkahub.ui.pages.extensions.SkillDetailVM
import me.quanebex.rikkahub.ui.pages.extensions.SkillsVM
import me.quanebex.rikkahub.utils.SoundEffectPlayer
import okio.blackholeSink
import okio.buffer
import org.jsoup.nodes.Printer
import org.koin.core.component.get

/**
 * Log tag used by every log call in case 3, where each call is also gated by
 * Logger.isLogLevelEnabled for this tag.
 */
private const val TAG = "CXCP"

/**
 * Runs one of several merged background tasks, selected by [classId], against [target].
 */
internal class DiskLruCacheLaunchCleanup(
    private val target: Any?,
    private val classId: Int
) {
    /**
     * The suppression covers the casts to generic types such as ObjectRef and function types,
     * where only the erased class is checked at runtime. Any classId outside 0 to 24 falls to the
     * else branch, which treats the target as a Printer and calls cleanup on it.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend(): Any? {
        // run gives the branches a label to leave early with return@run; every path that leaves
        // this block reaches the final return Unit, so only explicit return statements produce
        // other results.
        run {
            when (this.classId) {
                0 -> {
                    val cache = this.target as DiskLruCache

                    // Trimming and the journal rewrite run under the cache lock, so they cannot
                    // interleave with other code holding the same lock; a cache that is not yet
                    // initialized or already closed is left untouched.
                    synchronized(cache.lock) {
                        if (!cache.initialized || cache.closed) {
                            return@run
                        }

                        // A failed trim is recorded in mostRecentTrimFailed instead of being
                        // thrown, so the journal step below still runs.
                        try {
                            cache.trimToSize()
                        } catch (_: IOException) {
                            cache.mostRecentTrimFailed = true
                        }

                        try {
                            // The journal is rebuilt only once at least 2000 operations have
                            // accumulated since the last rewrite; for example 1999 skips it and
                            // 2000 triggers writeJournal.
                            if (cache.operationsSinceRewrite >= 2000) {
                                cache.writeJournal()
                            }
                        } catch (_: IOException) {
                            cache.mostRecentRebuildFailed = true
                            // After a failed rebuild the journal writer is replaced with a
                            // buffered sink that discards all output, so later journal writes do
                            // not throw but also do not reach disk.
                            cache.journalWriter = blackholeSink().buffer()
                        }
                    }
                }
                1 -> {
                    // A target that is not a SessionConfig, or one without an error listener, does
                    // nothing; the listener receives the config itself as its argument.
                    val sessionConfig = this.target as? SessionConfig

                    sessionConfig?.errorListener?.onError(sessionConfig)
                }
                2 -> {
                    val requestControl = this.target as DeferredUseCaseCameraRequestControl
                    // A null impl makes this branch a no-op.
                    requestControl.impl?.close()
                }
                3 -> {
                    val useCaseCamera = this.target as UseCaseCameraImpl
                    // If the camera is already closed, no graph is started and the branch exits
                    // through return@run.
                    if (useCaseCamera.closed.value) {
                        if (Logger.isLogLevelEnabled(Log.DEBUG, TAG)) {
                            Log.d(TAG, "UseCaseCamera is closed before starting the CameraGraph, skipping setup.")
                        }

                        return@run
                    }

                    // Point the state adapters at the graph before starting it.
                    val graph = useCaseCamera.useCaseGraphContext.graph
                    val useCaseGraphContext = useCaseCamera.useCaseGraphContext
                    useCaseGraphContext.graphStateToCameraStateAdapter.cameraGraph = useCaseGraphContext.graph
                    val cameraStateAdapter = useCaseGraphContext.cameraStateAdapter
                    val newGraph = useCaseGraphContext.graph
                    // Under the state adapter lock, a camera state other than CLOSED is first
                    // posted as CLOSING and then CLOSED, so a full close is reported before the
                    // graph changes; the new graph and the CLOSED state are then stored together.
                    synchronized(cameraStateAdapter.lock) {
                        if (Logger.isLogLevelEnabled(Log.DEBUG, TAG)) {
                            Log.d(TAG, "Camera graph updated from ${cameraStateAdapter.currentGraph} to $newGraph")
                        }
                        if (cameraStateAdapter.currentCameraInternalState != CameraInternal.State.CLOSED) {
                            cameraStateAdapter.postCameraState(CameraInternal.State.CLOSING, null)
                            cameraStateAdapter.postCameraState(CameraInternal.State.CLOSED, null)
                        }
                        cameraStateAdapter.currentGraph = newGraph
                        cameraStateAdapter.currentCameraInternalState = CameraInternal.State.CLOSED
                    }

                    graph.start()

                    val surfaceToStreamMap = useCaseCamera.useCaseGraphContext.surfaceToStreamMap
                    val sessionConfigAdapter = useCaseCamera.sessionConfigAdapter
                    // The session config is read only when the validating builder reports a valid
                    // combination; otherwise the surface lookup below is skipped.
                    val sessionConfig = if (sessionConfigAdapter.validatingBuilder.isValid) {
                        sessionConfigAdapter.sessionConfig
                    } else {
                        null
                    }
                    if (sessionConfig != null) {
                        val repeatingSurfaces = Collections.unmodifiableList(sessionConfig.repeatingCaptureConfig.surfaces)
                        // First surface that is not part of the repeating request.
                        val surface: DeferrableSurface? = sessionConfig.surfaces.find(fun(it: DeferrableSurface): Boolean {
                            return !repeatingSurfaces.contains(it)
                        })
                        if (surface != null) {
                            useCaseCamera.useCaseGraphContext.getStreamIdsFromSurfaces(listOf(surface)).firstOrNull()
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                    if (Logger.isLogLevelEnabled(Log.DEBUG, TAG)) {
                        Log.d(TAG, "Setting up Surfaces with UseCaseSurfaceManager")
                    }
                    // The validity check is repeated here; with conflicting configurations the
                    // method logs an error and returns Unit before any surface setup, after the
                    // graph has already been started above.
                    if (!useCaseCamera.sessionConfigAdapter.validatingBuilder.isValid) {
                        if (Logger.isLogLevelEnabled(Log.ERROR, TAG)) {
                            Log.e(TAG, "Unable to create capture session due to conflicting configurations")
                        }

                        return Unit
                    }

                    // Surface setup runs asynchronously and invokeSuspend does not wait for it, so
                    // a failure shows up only as an error log from the completion handler.
                    useCaseCamera.useCaseSurfaceManager.setupAsync(
                        useCaseCamera.sessionConfigAdapter,
                        surfaceToStreamMap,
                        graph,
                    ).invokeOnCompletion {
                        // The completion cause is null on success, so only failures are logged.
                        if (it != null) {
                            if (Logger.isLogLevelEnabled(Log.ERROR, TAG)) {
                                Log.e(TAG, "Failed to setup surfaces", it)
                            }
                        }
                    }
                }
                4 -> {
                    val captureSessionState = this.target as CaptureSessionState
                    captureSessionState.finalizeOutputsIfAvailable(true)
                }
                5 -> {
                    val objectRef = this.target as Ref.ObjectRef<Any?>
                    // Clearing the element drops the holder's reference to whatever it pointed to.
                    objectRef.element = null
                }
                6 -> {
                    // The differ's before field is cast to a no-argument function and called; a
                    // value of any other type throws ClassCastException.
                    val differ = this.target as NodeChain.Differ

                    (differ.before as () -> Unit).invoke()
                }
                7 -> {
                    val callback = this.target as Function0<*>
                    // The callback's result is discarded and the branch finishes with Unit.
                    callback.invoke()
                }
                8 -> {
                    val selectionBehaviors = this.target as PlatformSelectionBehaviorsImpl
                    val ctx = selectionBehaviors.context
                    val selTextType = selectionBehaviors.selectedTextType

                    val textClassificationManager = ctx.getSystemService(TextClassificationManager::class.java)
                    // Only the first two ordinals of the selected text type map to a widget type,
                    // 0 to edittext and 1 to textview; any other ordinal returns null from
                    // invokeSuspend without creating a session.
                    val widgetType = when (selTextType.ordinal) {
                        0 -> "edittext"
                        1 -> "textview"
                        else -> return null
                    }
                    val config = TextClassificationContext.Builder(ctx.packageName, widgetType)
                    val textClassificationSession = textClassificationManager.createTextClassificationSession(config.build())

                    // The new session is stored on the behaviors object and also returned as the
                    // result of invokeSuspend.
                    selectionBehaviors.textClassificationSession = textClassificationSession
                    return textClassificationSession
                }
                9 -> {
                    val tooltipState = this.target as TooltipStateImpl
                    tooltipState.dismiss()
                }
                10 -> {
                    this.target as MulticastedPagingData<*>
                }
                11 -> {
                    val sessionConfigs = this.target as SessionConfigs

                    // The target is returned unchanged as the result.
                    return sessionConfigs
                }
                12 -> {
                    val transport = this.target as SseClientTransport
                    // The job is cancelled outside the try, so an exception there propagates. A
                    // failure while cancelling the session, scope or endpoint is passed to
                    // _onError instead of being thrown, and it skips the cancels that follow it.
                    transport.job?.cancel()
                    try {
                        transport.session?.cancel()
                        transport.scope?.cancel()
                        transport.endpoint.cancel()
                    } catch (e: Throwable) {
                        transport._onError(e)
                    }
                }
                13 -> {
                    // The temp folder and everything in it is deleted only if it exists; the
                    // result of deleteRecursively is ignored, so a partial delete goes unreported.
                    val appTempFolder = (this.target as RikkaHubApp).getAppTempFolder()

                    val tempFiles = appTempFolder

                    if (tempFiles.exists()) {
                        tempFiles.deleteRecursively()
                    }

                }
                14 -> {
                    val settingsStore = this.target as SettingsStore
                    // The PebbleEngine is looked up through Koin, and the lock map of its template
                    // cache is emptied.
                    settingsStore.get<PebbleEngine>().templateCache._locks.clear()
                }
                15 -> {
                    val messageFtsManager = this.target as MessageFtsManager
                    // Removes every row from message_fts with a raw statement on the writable
                    // database; the table itself remains.
                    messageFtsManager.database.openHelper.writableDatabase.execSQL("DELETE FROM message_fts")
                }
                16 -> {
                    val filesManager = this.target as FilesManager
                    val uploadDir = filesManager.context.filesDir.resolve("upload")
                    // A missing upload directory, or one that listFiles cannot read, gives Pair(0,
                    // 0L); otherwise the pair holds the entry count and the sum of their lengths,
                    // so entries of 100 and 250 bytes give Pair(2, 350L).
                    if (!uploadDir.exists()) {
                        return Pair(0, 0L)
                    }
                    val files = uploadDir.listFiles() ?: return Pair(0, 0L)

                    return Pair(files.size, files.sumOf { it.length() })
                }
                17 -> {
                    val player = this.target as SoundEffectPlayer
                    // Each of the two sounds is loaded into the pool at most once, keyed by
                    // resource id with priority 1; ids already in loadedSounds are skipped, and
                    // the id returned by load is stored under the resource id.
                    for (soundRes in intArrayOf(R.raw.asr_start, R.raw.asr_stop)) {
                        if (!player.loadedSounds.containsKey(soundRes)) {
                            player.loadedSounds[soundRes] = player.soundPool.load(player.context, soundRes, 1)
                        }
                    }
                }
                18 -> {
                    val permissionState = this.target as PermissionState
                    permissionState.updatePermissionStates()
                }
                19 -> {
                    val assistantDetailVM = this.target as AssistantDetailVM
                    // Replaces the skills state with a fresh list from the skill manager.
                    assistantDetailVM._skills.value = assistantDetailVM.skillManager.listSkills()
                }
                20 -> {
                    val context = this.target as Context
                    Toast.makeText(context, "Failed to get activity", Toast.LENGTH_SHORT).show()
                }
                21 -> {
                    val skillDetailVM = this.target as SkillDetailVM
                    // The tree is rebuilt only when the skill directory resolves, and buildTree
                    // receives that directory as both arguments; a null directory leaves the
                    // previous tree value in place.
                    val skillDir = skillDetailVM.skillManager.resolveSkillDir(skillDetailVM.skillName)
                    if (skillDir != null) {
                        skillDetailVM._tree.value = skillDetailVM.buildTree(skillDir, skillDir)
                    }
                }
                22 -> {
                    val onResult = this.target as (Boolean, String) -> Unit
                    // Reports failure to the callback with false and a fixed message.
                    onResult(false, "\u65e0\u6cd5\u8bfb\u53d6\u6587\u4ef6")
                }
                23 -> {
                    val skillsVM = this.target as SkillsVM
                    skillsVM._skills.value = skillsVM.skillManager.listSkills()
                }
                24 -> {
                    val paths = this.target as List<*>

                    // Each entry must be a String or the cast throws; paths that do not exist are
                    // skipped, and the result of delete is ignored.
                    for (path in paths) {
                        val file = File(path as String)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
                else -> {
                    (this.target as Printer).cleanup()
                    Unit
                }
            }
        }
        // Reached by every branch that does not return its own value, including the early exits
        // through return@run.
        return Unit
    }
}
