/*
 * A Runnable that picks one of many unrelated jobs from an integer id fixed at construction. The
 * jobs are task continuations, a future-completion handler that records trigger URI timestamps,
 * lifecycle and WorkManager housekeeping, Google API connection and sign-in handling, measurement
 * service callbacks, barcode detector shutdown, coroutine resumption, and a sequential-executor
 * worker loop. Each constructor stores the id and two untyped payload slots, and run() casts those
 * slots to whatever the chosen branch expects. Only the id 19 worker writes zza after
 * construction: it uses zza to hold the task it is currently running, and toString reports that
 * task.
 */
package com.google.android.gms.tasks

import android.app.Application
import android.app.Service
import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.camera.view.`PreviewView$1`
import androidx.core.app.`ActivityRecreator$LifecycleCheckCallbacks`
import androidx.core.content.res.CamUtils
import androidx.lifecycle.`LiveData$1`
import androidx.paging.HintHandler
import androidx.work.Constraints
import androidx.work.impl.AutoMigration_19_20
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import androidx.work.impl.foreground.SystemForegroundDispatcher
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkSpecKt

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.`Api$Client`
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.common.api.internal.GoogleApiManager
import com.google.android.gms.common.api.internal.zact
import com.google.android.gms.common.internal.IAccountAccessor
import com.google.android.gms.internal.mlkit_common.zzrq
import com.google.android.gms.internal.mlkit_common.zzsu
import com.google.android.gms.internal.mlkit_vision_barcode.zzra
import com.google.android.gms.internal.mlkit_vision_barcode.zzrc
import com.google.android.gms.internal.mlkit_vision_barcode.zzrr
import com.google.android.gms.internal.mlkit_vision_barcode.zzsx
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzah
import com.google.android.gms.measurement.internal.zzaz
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzgb
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzjd
import com.google.android.gms.measurement.internal.zzjg
import com.google.android.gms.measurement.internal.zzlj
import com.google.android.gms.measurement.internal.zznf
import com.google.android.gms.measurement.internal.zznp
import com.google.android.gms.measurement.internal.zzoh
import com.google.android.gms.measurement.internal.zzpl
import com.google.android.gms.signin.internal.zak
import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SequentialExecutor
import com.google.mlkit.vision.barcode.internal.zzb
import com.google.mlkit.vision.barcode.internal.zzl
import com.google.zxing.BinaryBitmap

import io.ktor.util.date.GMTDateBuilder

import java.lang.ref.ReferenceQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl
import kotlinx.serialization.modules.SerialModuleImpl

import me.quanebex.highlight.`Highlighter$highlight$2$1`

import okhttp3.`MultipartBody$Builder`
import okhttp3.internal.http.StatusLine

import org.koin.core.Koin

import retrofit2.`KotlinExtensions$suspendAndThrow$1`

// Runs one of several tasks, selected by the class id passed at construction.
class zze : Runnable {
    /**
     * Selects the branch in run() and toString(); it never changes after construction, and any id
     * not listed in run() falls through to the final else branch.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * First payload. Under id 19, workOnQueue stores the polled task here while it runs and resets
     * it to null after each task.
     */
    @JvmField
    var zza: Any? = null
    /**
     * Second payload, usually the object the branch acts on; each branch casts it to its own
     * expected type.
     */
    @JvmField
    val zzb_3: Any?

    constructor(classId: Int, argument: Any?, receiver: Any?) {
        // The argument goes to zza and the receiver to zzb_3, which is the same mapping the second
        // constructor uses.
        this.`$r8$classId` = classId
        this.zza = argument
        this.zzb_3 = receiver
    }

    /**
     * Same field mapping as the first constructor with the parameters in another order; the flag
     * parameter is not stored or read.
     */
    constructor(receiver: Any?, flag: Boolean, argument: Any?, classId: Int) {
        this.`$r8$classId` = classId
        this.zzb_3 = receiver
        this.zza = argument
    }

    /**
     * Builds the worker for a SequentialExecutor; zza stays null until workOnQueue polls a task.
     */
    constructor(executor: SequentialExecutor) {
        this.`$r8$classId` = 19
        this.zzb_3 = executor
    }

    /**
     * Each branch casts zza and zzb_3 to its own types, so an id paired with payloads of the wrong
     * types fails with ClassCastException.
     */
    override fun run() {
        when (`$r8$classId`) {
            0 -> {
                // Applies the continuation to the finished task in zza, then forwards the outcome
                // of the task it returns into this zzd.
                val task = zzb_3 as zzd<Any?, Any?>
                val then = try {
                    task.zzb.then(zza as zzw<Any?>) as zzw<Any?>?
                } catch (e: RuntimeExecutionException) {
                    // Unwraps RuntimeExecutionException so the original Exception is reported; if
                    // the cause is not an Exception, the wrapper itself is reported instead.
                    if (e.cause is Exception) {
                        task.zzc.zzc(e.cause as Exception)
                        return
                    }
                    task.zzc.zzc(e)
                    return
                } catch (e2: Exception) {
                    task.zzc.zzc(e2)
                    return
                }
                // A continuation that returns null counts as a failure rather than a silent
                // success.
                if (then == null) {
                    task.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    // Registering all three listeners lets task receive whichever of success,
                    // failure or cancellation the returned task ends with.
                    val executor = TaskExecutors.zza
                    then.addOnSuccessListener(executor, task)
                    then.addOnFailureListener(executor, task)
                    then.addOnCanceledListener(executor, task)
                }
            }
            // Completion handler for the future in zza. The fast-path check reports an
            // already-known failure without going through Futures.getDone.
            1 -> {
                val binaryBitmap = zzb_3 as BinaryBitmap
                val listenableFuture = zza as ListenableFuture<*>
                if (listenableFuture is AbstractFuture<*>) {
                    val failure = listenableFuture.tryInternalFastPathGetFailure()
                    if (failure != null) {
                        binaryBitmap.onFailure(failure)
                        return
                    }
                }
                // getDone expects a finished future. An ExecutionException is unwrapped to its
                // cause, and any other Throwable is passed on as is.
                try {
                    Futures.getDone(listenableFuture)
                } catch (e3: ExecutionException) {
                    binaryBitmap.onFailure(e3.cause)
                    return
                } catch (th: Throwable) {
                    binaryBitmap.onFailure(th)
                    return
                }
                // On success, records the binarizer's zzc key with its zzb value in the stored
                // sparse array, then writes the whole array back as two parallel arrays.
                val matrix = binaryBitmap.matrix as zzlj
                matrix.zzg()
                val level = matrix.level as zzic
                val storage = level.zzh
                zzic.zzN(storage)
                val sparseArray = storage.zzf()
                val binarizer = binaryBitmap.binarizer as zzoh
                // put replaces any existing entry for the same key, so each source keeps exactly
                // one timestamp.
                sparseArray.put(binarizer.zzc, binarizer.zzb)
                val storage2 = level.zzh
                zzic.zzN(storage2)
                // Index i of both arrays describes one entry; for example, entries {3→100, 7→250}
                // become uriSources [3,7] and uriTimestamps [100,250].
                val iArr = IntArray(sparseArray.size())
                val jArr = LongArray(sparseArray.size())
                for (i in 0 until sparseArray.size()) {
                    iArr[i] = sparseArray.keyAt(i)
                    jArr[i] = sparseArray.valueAt(i) as Long
                }
                val bundle = Bundle()
                bundle.putIntArray("uriSources", iArr)
                bundle.putLongArray("uriTimestamps", jArr)
                storage2.zzi.zzb(bundle)
                // These two fields are updated before zzy$1 is called, so that call sees the new
                // values.
                matrix.zzi = false
                matrix.zzj = 1
                val logger = level.zzi
                zzic.zzP(logger)
                logger.zzk.zzb(
                    binarizer.zza,
                    "Successfully registered trigger URI"
                )
                matrix.`zzy$1`()
            }
            // Detaches the recreate-check callbacks from the application once they have run.
            2 -> {
                (zza as Application).unregisterActivityLifecycleCallbacks(zzb_3 as `ActivityRecreator$LifecycleCheckCallbacks`)
            }
            // Hands the retrieved typeface to the callback's owner; if the owner is null, the
            // typeface is dropped.
            3 -> {
                val callback = zza as `PreviewView$1`
                val typeface = zzb_3 as Typeface
                val utils = callback.`this$0` as CamUtils?
                if (utils != null) {
                    utils.onFontRetrieved(typeface)
                }
            }
            // Looks up the worker's spec under the processor lock. If no worker with that id is
            // present, spec stays null and nothing else happens.
            4 -> {
                val processor = (zzb_3 as SystemForegroundDispatcher).mWorkManagerImpl.mProcessor
                val workSpecId = zza as String
                var workSpec: WorkSpec? = null
                synchronized(processor.mLock) {
                    val workerWrapper = processor.getWorkerWrapperUnsafe(workSpecId)
                    if (workerWrapper != null) {
                        workSpec = workerWrapper.workSpec
                    }
                }
                val spec = workSpec
                if (spec != null) {
                    // Specs with no constraints are skipped. Otherwise the spec and its
                    // constraint-tracking job are both keyed by generational id inside one lock,
                    // so the two maps change together.
                    if (Constraints.NONE != spec.constraints) {
                        val systemForegroundDispatcher = zzb_3 as SystemForegroundDispatcher
                        synchronized(systemForegroundDispatcher.mLock) {
                            systemForegroundDispatcher.mWorkSpecById.put(
                                WorkSpecKt.generationalId(
                                    spec
                                ), spec
                            )
                            val job = WorkConstraintsTrackerKt.listen(
                                systemForegroundDispatcher.mConstraintsTracker,
                                spec,
                                systemForegroundDispatcher.mTaskExecutor.mTaskDispatcher,
                                systemForegroundDispatcher
                            )
                            systemForegroundDispatcher.mTrackedWorkSpecs.put(
                                WorkSpecKt.generationalId(
                                    spec
                                ), job
                            )
                        }
                    }
                }
            }
            // Handles the connection result for one client. If the manager holds nothing for this
            // API key, the result is ignored.
            5 -> {
                val connectionResult = zza as ConnectionResult
                val serializersModule = zzb_3 as SerialModuleImpl
                val client = serializersModule.class2ContextualFactory as `Api$Client`
                val apiCaller =
                    (serializersModule.polyBase2DefaultDeserializerProvider as GoogleApiManager).zan.get(
                        serializersModule.polyBase2Serializers as ApiKey<*>
                    )
                if (apiCaller != null) {
                    // A result code of 0 sets the connected flag first. A client that needs
                    // sign-in then connects only if an account accessor has already been stored;
                    // other clients connect with the connectionless scopes.
                    if (connectionResult.zzb == 0) {
                        serializersModule.hasInterfaceContextualSerializers = true
                        if (client.requiresSignIn()) {
                            if (serializersModule.hasInterfaceContextualSerializers) {
                                val accountAccessor = serializersModule.polyBase2DefaultSerializerProvider as IAccountAccessor?
                                if (accountAccessor != null) {
                                    client.getRemoteService(
                                        accountAccessor,
                                        serializersModule.polyBase2NamedSerializers as Set<Scope>?
                                    )
                                }
                            }
                        } else {
                            try {
                                client.getRemoteService(
                                    null,
                                    client.getScopesForConnectionlessNonSignIn()
                                )
                            } catch (e4: SecurityException) {
                                // If the broker refuses with SecurityException, the client is
                                // disconnected and the caller is sent a new result with code 10 in
                                // place of success.
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e4)
                                client.disconnect(
                                    "Failed to get service from broker."
                                )
                                apiCaller.zar(ConnectionResult(10, null, null), null)
                            }
                        }
                    } else {
                        // Any nonzero code is passed straight to the caller.
                        apiCaller.zar(connectionResult, null)
                    }
                }
            }
            // Processes a sign-in response. Every path, including the early return, ends by
            // disconnecting zag_2.
            6 -> {
                val signInCoordinator = zzb_3 as zact
                val signInResponse = zza as zak
                val connectionResult2 = signInResponse.zab
                if (connectionResult2.zzb == 0) {
                    val resolveAccountResponse = signInResponse.zac
                    com.google.android.gms.common.internal.zzae.checkNotNull(resolveAccountResponse)
                    val connectionResult3 = resolveAccountResponse.zac
                    // Sign-in succeeded but account resolution failed: that failure is reported
                    // and the flow stops after disconnecting.
                    if (connectionResult3.zzb != 0) {
                        Log.wtf(
                            "SignInCoordinator",
                            "Sign-in succeeded with resolve account failure: ".plus(
                                connectionResult3.toString()
                            ),
                            Exception()
                        )
                        signInCoordinator.zah.zae(connectionResult3)
                        signInCoordinator.zag_2.disconnect()
                        return
                    }
                    val callback = signInCoordinator.zah
                    val binder = resolveAccountResponse.zab
                    val accountAccessor: IAccountAccessor?
                    if (binder == null) {
                        accountAccessor = null
                    } else {
                        val localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")
                        if (localInterface is IAccountAccessor) {
                            accountAccessor = localInterface
                        } else {
                            accountAccessor = com.google.android.gms.common.internal.zzt(
                                binder,
                                "com.google.android.gms.common.internal.IAccountAccessor", 1
                            )
                        }
                    }
                    val scopes = signInCoordinator.zae
                    // The accessor and scopes are stored on the callback. The remote service is
                    // requested now only if the connected flag is already set; case 5 checks the
                    // same fields the other way round, so whichever of the two runs second issues
                    // the request.
                    if (accountAccessor != null && scopes != null) {
                        callback.polyBase2DefaultSerializerProvider = accountAccessor
                        callback.polyBase2NamedSerializers = scopes
                        if (callback.hasInterfaceContextualSerializers) {
                            (callback.class2ContextualFactory as `Api$Client`).getRemoteService(accountAccessor, scopes)
                        }
                    } else {
                        // A missing accessor or scope set is reported as a result with code 4.
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", Exception())
                        callback.zae(
                            ConnectionResult(
                                4,
                                null,
                                null
                            )
                        )
                    }
                } else {
                    signInCoordinator.zah.zae(connectionResult2)
                }
                signInCoordinator.zag_2.disconnect()
            }
            // If the check passes, this same runnable is handed to zzaX().zzj; otherwise the
            // pending zzaz is handled right here.
            7 -> {
                val host = zza as zzjg
                host.zzaV()
                if (AutoMigration_19_20.zza_3()) {
                    host.zzaX().zzj(this)
                } else {
                    val pending = zzb_3 as zzaz
                    // zzd is read and cleared before zza() runs, so running this again before zzd
                    // is set anew does nothing.
                    val wasScheduled: Boolean = pending.zzd != 0L
                    pending.zzd = 0L
                    if (wasScheduled) {
                        pending.zza()
                    }
                }
            }
            // Picks zzan when zzc.zza() yields null and zzal otherwise. Both paths need the app
            // info for the app id, and without it nothing is done.
            8 -> {
                val service = zzb_3 as zzjd
                service.zza.`zzaa$1`()
                val item = zza as zzah
                val value = item.zzc.zza()
                val scion = service.zza
                if (value == null) {
                    val appId = item.zza
                    com.google.android.gms.common.internal.zzae.checkNotNull(appId)
                    val appInfo = scion.zzaP(appId)
                    if (appInfo != null) {
                        scion.zzan(item, appInfo)
                    }
                } else {
                    val appId = item.zza
                    com.google.android.gms.common.internal.zzae.checkNotNull(appId)
                    val appInfo = scion.zzaP(appId)
                    if (appInfo != null) {
                        scion.zzal(item, appInfo)
                    }
                }
            }
            // Clears a conditional property described by the bundle; the name must be non-empty.
            9 -> {
                val frontend = zzb_3 as zzlj
                frontend.zzg()
                frontend.`zzb$1`()
                val bundle = zza as Bundle
                val string = bundle.getString("name")
                com.google.android.gms.common.internal.zzae.checkNotEmpty(string)
                val level = frontend.level as zzic
                // While measurement is disabled, the request is only logged.
                if (!level.zzB()) {
                    val logger = level.zzi
                    zzic.zzP(logger)
                    logger.zzl.zza("Conditional property not cleared since app measurement is disabled")
                } else {
                    // The property carries timestamp 0 and an empty value, since only its name
                    // matters here.
                    val property = zzpl(0L, null, string, "")
                    // The expired event is built before anything is sent, and an
                    // IllegalArgumentException from it abandons the whole clear without logging.
                    val expiredEvent = try {
                        val utils = level.zzl
                        zzic.zzN(utils)
                        bundle.getString("app_id")
                        utils.zzaf(bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"), "", bundle.getLong("creation_timestamp"), 0L, true)
                    } catch (unused: IllegalArgumentException) {
                        return
                    }
                    level.zzt().zzp(zzah(bundle.getString("app_id"), "", property, bundle.getLong("creation_timestamp"), bundle.getBoolean("active"), bundle.getString("trigger_event_name"), null, bundle.getLong("trigger_timeout"), null, bundle.getLong("time_to_live"), expiredEvent))
                }
            }
            // Forwards the Boolean in zza to zzaq, with true as the second argument.
            10 -> {
                (zzb_3 as zzlj).zzaq(zza as Boolean?, true)
            }
            // Installs the event interceptor from zza on the frontend.
            11 -> {
                val frontend = (zzb_3 as AppMeasurementDynamiteService).zza.zzp
                zzic.zzO(frontend)
                val interceptor = zza as BinaryBitmap?
                frontend.zzg()
                frontend.`zzb$1`()
                val current = frontend.zzd
                // Re-setting the same object skips the check. Any other change, including to null,
                // is passed to checkState with current == null.
                if (interceptor !== current) {
                    com.google.android.gms.common.internal.zzae.checkState("EventInterceptor already set.", current == null)
                }
                frontend.zzd = interceptor
            }
            // Only runs on API 30 and above; on older versions this branch does nothing.
            12 -> {
                val frontend = zza as zzlj
                frontend.zzg()
                if (Build.VERSION.SDK_INT >= 30) {
                    val triggerUris = zzb_3 as List<zzoh>
                    val storage = (frontend.level as zzic).zzh
                    zzic.zzN(storage)
                    val timestamps = storage.zzf()
                    for (triggerUri in triggerUris) {
                        val source = triggerUri.zzc
                        // A URI is queued when its source has no stored timestamp or the stored
                        // one is strictly older; for example, stored 100 with URI 150 is queued,
                        // but stored 100 with URI 100 is not.
                        if (!timestamps.contains(source) || (timestamps.get(source) as Long) < triggerUri.zzb) {
                            frontend.zzx().add(triggerUri)
                        }
                    }
                    frontend.`zzy$1`()
                }
            }
            // Stores the new id, and calls zzi$1 only when a previous non-null id differs from it.
            13 -> {
                val level = (zza as zzlj).level as zzic
                val idStore = level.zzv()
                val newId = zzb_3 as String?
                val currentId = idStore.zzp
                // Going from null to any value, or storing the same value again, leaves changed
                // false.
                val changed = currentId != null && currentId != newId
                idStore.zzp = newId
                if (changed) {
                    level.zzv().`zzi$1`()
                }
            }
            // Runs under the connection's lock: it clears zzb and, if zzh() is false, installs the
            // remote service from zza and calls zzae and zzag$2.
            14 -> {
                val connection = zzb_3 as zznf
                synchronized(connection) {
                    connection.zzb = false
                    val service = connection.zza
                    if (!service.zzh()) {
                        val logger = (service.level as zzic).zzi
                        zzic.zzP(logger)
                        logger.zzl.zza("Connected to service")
                        val remoteService = zza as zzgb?
                        service.zzg()
                        service.zzb = remoteService
                        service.zzae()
                        service.`zzag$2`()
                    }
                }
            }
            // Runs when the connection is lost: the service reference is cleared first.
            15 -> {
                val service = (zzb_3 as zznf).zza
                service.zzb = null
                // Code 7777 schedules a LiveData$1 with 22 after the millisecond delay read from
                // zzZ, creating a one-thread scheduler the first time; any other code calls zzag$2
                // at once.
                if ((zza as ConnectionResult).zzb == 7777) {
                    if (service.zze == null) {
                        service.zze = Executors.newScheduledThreadPool(1)
                    }
                    service.zze.schedule(`LiveData$1`(this, 22), zzfy.zzZ.zzb(null) as Long, TimeUnit.MILLISECONDS)
                } else {
                    service.`zzag$2`()
                }
            }
            // Logs completion, then passes the job parameters to the service's zzb.
            16 -> {
                val handler = zza as HintHandler
                val jobParameters = zzb_3 as JobParameters
                Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.")
                ((handler.state as Service) as zznp).zzb(jobParameters)
            }
            // The listener is read under zzb's lock, so once zzc has been cleared the failure is
            // no longer delivered.
            17 -> {
                val listener = zzb_3 as zzh
                synchronized(listener.zzb) {
                    val onFailureListener = listener.zzc as OnFailureListener?
                    if (onFailureListener != null) {
                        val exception = (zza as zzw<*>).exception
                        com.google.android.gms.common.internal.zzae.checkNotNull(exception)
                        onFailureListener.onFailure(exception!!)
                    }
                }
            }
            // Same chaining as case 0 but for a success continuation, which receives the task's
            // result; a CancellationException becomes onCanceled instead of a failure.
            18 -> {
                val listener = zzb_3 as zzh
                val continuationTask = try {
                    (listener.zzb as SuccessContinuation<Any?, Any?>).then((zza as zzw<*>).result) as zzw<Any?>?
                } catch (e: RuntimeExecutionException) {
                    if (e.cause is Exception) {
                        listener.onFailure(e.cause as Exception)
                        return
                    }
                    (listener.zzc as zzw<*>).zzc(e)
                    return
                } catch (e: CancellationException) {
                    listener.onCanceled()
                    return
                } catch (e: Exception) {
                    (listener.zzc as zzw<*>).zzc(e)
                    return
                }
                // A null continuation result is reported as a NullPointerException failure.
                if (continuationTask == null) {
                    listener.onFailure(NullPointerException("Continuation returned null"))
                    return
                }
                val executor = TaskExecutors.zza
                continuationTask!!.addOnSuccessListener(executor, listener)
                continuationTask.addOnFailureListener(executor, listener)
                continuationTask.addOnCanceledListener(executor, listener)
            }
            // If a task throws an Error, the worker state is set back to 1 before the Error is
            // rethrown, so the executor is not left marked as running.
            19 -> {
                try {
                    workOnQueue()
                } catch (e: Error) {
                    synchronized((zzb_3 as SequentialExecutor).queue) {
                        (zzb_3 as SequentialExecutor).workerRunningState = 1
                    }
                    throw e
                }
            }
            // Blocks on the reference queue while the tracked set is non-empty. Each dequeued
            // reference is removed from its owning set and cleared only if that removal succeeded.
            20 -> {
                val referenceQueue = zza as ReferenceQueue<*>
                while (!(zzb_3 as Set<*>).isEmpty()) {
                    try {
                        val reference = referenceQueue.remove() as com.google.mlkit.common.sdkinternal.zzd
                        if (!reference.zza.remove(reference)) {
                            continue
                        }
                        reference.clear()
                    } catch (e6: InterruptedException) {
                        // keep waiting while references are still tracked
                    }
                }
            }
            // Each close call decrements the open count, and checkState is given remaining >= 0.
            21 -> {
                val detector = zza as zzl
                val taskCompletionSource = zzb_3 as TaskCompletionSource<Any?>
                val remaining = detector.`zza$1`.decrementAndGet()
                com.google.android.gms.common.internal.zzae.checkState(remaining >= 0)
                // Only the call that brings the count to 0 releases the detector and logs the
                // close event; for example, with two opens, only the second close does so.
                if (remaining == 0) {
                    synchronized(detector) {
                        detector.zzd.zzb()
                        zzl.zza = true
                        val builder = GMTDateBuilder()
                        // The logged type is thick when zzh_2 is set and thin otherwise.
                        val detectorType = if (detector.zzh_2) zzra.TYPE_THICK else zzra.TYPE_THIN
                        val logger = detector.zze
                        builder.hours = detectorType
                        val koin = Koin(18, false)
                        koin.resolver = zzb.zzc(detector.zzc)
                        builder.dayOfMonth = zzrr(koin)
                        val line = StatusLine(builder, 0)
                        val event = zzrc.ON_DEVICE_BARCODE_CLOSE
                        val label = logger.zzj()
                        com.google.mlkit.common.sdkinternal.zzh.INSTANCE.execute(
                            `Highlighter$highlight$2$1`(logger, line, event, label)
                        )
                    }
                    // This runs after the synchronized release, so a later open sees the flag
                    // cleared.
                    detector.zzb_3.set(false)
                }
                // The caches are cleared and the source is completed on every call, not only the
                // last one.
                zzrq.zza.clear()
                zzsu.zza.clear()
                taskCompletionSource.setResult(null)
            }
            // Resumes the continuation with the dispatcher, without dispatching it again.
            22 -> {
                (zzb_3 as CancellableContinuationImpl<*>).resumeUndispatched(zza as ExecutorCoroutineDispatcherImpl)
            }
            else -> {
                // Resumes the intercepted continuation with the Throwable in zzb_3 as a failure.
                val intercepted = zzsx.intercepted(zza as `KotlinExtensions$suspendAndThrow$1`)
                intercepted.resumeWith(Result.failure(zzb_3 as Throwable))
            }
        }
    }

    /**
     * Only ids 1 and 19 get a custom description; every other id uses the default.
     */
    override fun toString(): String {
        val receiver = zzb_3
        when (`$r8$classId`) {
            1 -> {
                // Builds a description naming this class, with the callback as its single entry.
                val builder = `MultipartBody$Builder`(zze::class.java.simpleName)
                val callback = receiver as BinaryBitmap
                val entry = BinaryBitmap(13, false)
                (builder.parts as BinaryBitmap).matrix = entry
                builder.parts = entry
                entry.binarizer = callback
                return builder.toString()
            }
            19 -> {
                // While a task is running, the description shows that task instead of the state.
                val running = zza as Runnable?
                if (running != null) {
                    return "SequentialExecutorWorker{running=" + running + "}"
                }
                val workerRunningState = (receiver as SequentialExecutor).workerRunningState
                // Maps the state number to a name; for example, 4 gives RUNNING and an unknown
                // value gives "null".
                val stateName = when (workerRunningState) {
                    1 -> "IDLE"
                    2 -> "QUEUING"
                    3 -> "QUEUED"
                    4 -> "RUNNING"
                    else -> "null"
                }
                return StringBuilder("SequentialExecutorWorker{state=").append(stateName).append("}").toString()
            }
            else -> return super.toString()
        }
    }

    // Runs queued tasks until the queue is empty, then restores any interrupt seen while running them.
    fun workOnQueue() {
        val sequentialExecutor = zzb_3 as SequentialExecutor
        var interrupted = false
        // Marks that this worker has claimed the executor, so the claim check runs only on the
        // first pass.
        var alreadyMarkedSleep = false
        try {
            while (true) {
                synchronized(sequentialExecutor.queue) {
                    if (!alreadyMarkedSleep) {
                        // Another worker already holds the running state, so this one leaves and
                        // does not drain the queue a second time.
                        if (sequentialExecutor.workerRunningState == 4) {
                            return
                        }
                        // The run count goes up once per claim, not once per task.
                        sequentialExecutor.workerRunCount += 1L
                        sequentialExecutor.workerRunningState = 4
                        alreadyMarkedSleep = true
                    }
                    // Polling and the IDLE transition share the queue lock, so an enqueuer holding
                    // that lock sees either a running worker or IDLE.
                    zza = sequentialExecutor.queue.poll()
                    if (zza == null) {
                        sequentialExecutor.workerRunningState = 1
                        return
                    }
                }
                // Thread.interrupted clears the flag so one task's interrupt does not leak into
                // the next; the flag is restored in the outer finally.
                interrupted = interrupted or Thread.interrupted()
                try {
                    (zza as Runnable).run()
                } catch (e5: Exception) {
                    SequentialExecutor.log.get().log(
                        Level.SEVERE,
                        "Exception while executing runnable " + zza,
                        e5
                    )
                } finally {
                    // Cleared so that toString falls back to showing the state between tasks.
                    zza = null
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }
}
