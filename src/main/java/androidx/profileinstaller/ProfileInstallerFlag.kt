/*
 * Bundles several unrelated callback roles into one class whose instances differ only by an
 * integer id. The companion holds fifteen shared instances with ids 14 through 28, and zza()
 * switches on that id to read one measurement flag value through the matching holder chain. The
 * class also saves and restores undo operations as an eight-element list, resolves a camera
 * feature group from a session config, reads package signatures and declines analytics event
 * logging. The only per-instance state is flagId, and zza() is the only method that reads it.
 */
package androidx.profileinstaller

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.util.Log

import androidx.camera.core.LegacySessionConfig
import androidx.camera.core.Logger
import androidx.camera.core.UseCase
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup
import androidx.camera.core.featuregroup.impl.UseCaseType
import androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult
import androidx.camera.core.impl.CameraInfoInternal
import androidx.compose.foundation.text.input.internal.undo.TextUndoOperation
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.text.TextPainter
import androidx.compose.ui.text.font.PlatformResolveInterceptor
import androidx.datastore.core.AtomicInt

import com.google.android.gms.dynamite.zzf
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzagu
import com.google.android.gms.internal.measurement.zzahk
import com.google.android.gms.internal.measurement.zzahm
import com.google.android.gms.internal.measurement.zzaht
import com.google.android.gms.internal.measurement.zzahv
import com.google.android.gms.internal.measurement.zzaic
import com.google.android.gms.internal.measurement.zzaie
import com.google.android.gms.internal.measurement.zzaif
import com.google.android.gms.internal.measurement.zzaih
import com.google.android.gms.measurement.internal.zzak
import com.google.android.gms.measurement.internal.zzbo
import com.google.android.gms.measurement.internal.zzfy
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger

import kotlin.coroutines.CoroutineContext

import okhttp3.sse.EventSourceListener

class ProfileInstallerFlag : Saver<Any, Any>, PlatformResolveInterceptor, ProfileInstaller.DiagnosticsCallback,
    CoroutineContext.Key<CoroutineContext.Element>, zzak, zzbo, AnalyticsEventLogger {

    /**
     * Ids 14 and 28 have no case of their own in zza(), so both of these instances take its else
     * branch.
     */
    companion object {
        @JvmField
        val defaultBooleanFlag: ProfileInstallerFlag = ProfileInstallerFlag(14)
        @JvmField
        val eventsCachedInNoDataModeFlag: ProfileInstallerFlag = ProfileInstallerFlag(15)
        @JvmField
        val maxStoredEventsFlag: ProfileInstallerFlag = ProfileInstallerFlag(16)
        @JvmField
        val sgtmRetryIntervalFlag: ProfileInstallerFlag = ProfileInstallerFlag(17)
        @JvmField
        val sgtmLongQueuingThresholdFlag: ProfileInstallerFlag = ProfileInstallerFlag(18)
        @JvmField
        val alarmMinimumIntervalFlag: ProfileInstallerFlag = ProfileInstallerFlag(19)
        @JvmField
        val signalMaxQueueTimeFlag: ProfileInstallerFlag = ProfileInstallerFlag(20)
        @JvmField
        val testLongFlag: ProfileInstallerFlag = ProfileInstallerFlag(21)
        @JvmField
        val attributionCacheTtlFlag: ProfileInstallerFlag = ProfileInstallerFlag(22)
        @JvmField
        val engagementIntervalFlag: ProfileInstallerFlag = ProfileInstallerFlag(23)
        @JvmField
        val minTimeAfterBootFlag: ProfileInstallerFlag = ProfileInstallerFlag(24)
        @JvmField
        val maxBundleSizeFlag: ProfileInstallerFlag = ProfileInstallerFlag(25)
        @JvmField
        val enabledFlag: ProfileInstallerFlag = ProfileInstallerFlag(26)
        @JvmField
        val triggerRedactionEnabledFlag: ProfileInstallerFlag = ProfileInstallerFlag(27)
        @JvmField
        val fallbackBooleanFlag: ProfileInstallerFlag = ProfileInstallerFlag(28)

        /**
         * Returns null only when both the required and the preferred feature collections are
         * empty. Otherwise it either returns the resolved group or throws. For example, a required
         * feature whose use case is absent from useCases produces a missing-use-case result, and
         * if that result is a UseCaseMissing the caller gets an IllegalArgumentException naming
         * the required use cases and the feature.
         */
        @JvmStatic
        public fun resolveFeatureGroup(
            sessionConfig: LegacySessionConfig,
            cameraInfo: CameraInfoInternal,
        ): ResolvedFeatureGroup? {
            // This wrapper around cameraInfo performs the final priority resolution inside the
            // resolve block.
            val cameraFacing = AtomicInt(cameraInfo)
            fun logV(message: String) = Logger.d("ResolvedFeatureGroup", message)
            val preferredFeatureGroup = sessionConfig.preferredFeatureGroup as List<*>

            // Log inputs for debugging
            logV("resolveFeatureGroup: sessionConfig = $sessionConfig, " +
                        "lensFacing = ${cameraInfo.lensFacing}")

            val requiredFeatureGroup = sessionConfig.requiredFeatureGroup as Set<*>
            if (requiredFeatureGroup.isEmpty() && preferredFeatureGroup.isEmpty()) {
                return null
            }
            val useCases = sessionConfig.useCases as List<*>
            check(requiredFeatureGroup.isNotEmpty() || preferredFeatureGroup.isNotEmpty()) {
                "Must have at least one required or preferred feature"
            }

            // The labelled run block lets each validation step exit early with its own result, so
            // every outcome reaches the single when below.
            val result: Any? = run resolve@{
                // Use cases are checked before any feature, so an undefined use case type is
                // reported even when features are also unsatisfied.
                for (useCase in useCases) {
                    if (zzf.getFeatureGroupUseCaseType(useCase as UseCase) == UseCaseType.UNDEFINED) {
                        return@resolve FeatureGroupResolutionResult.UnsupportedUseCase(useCase)
                    }
                }
                // Every required feature must have the use cases it depends on
                for (feature in requiredFeatureGroup) {
                    val missingUseCase = AtomicInt.getMissingUseCase(feature as GroupableFeature, useCases)
                    if (missingUseCase != null) {
                        return@resolve missingUseCase
                    }
                }
                // Preferred features lacking their use cases are dropped instead of failing
                val filteredPreferredFeatures = ArrayList<Any?>()
                // For example, with preferred [A, B] where B needs a use case not in useCases, the
                // filtered list is [A] and resolution still goes ahead.
                for (feature in preferredFeatureGroup) {
                    val missingUseCase = AtomicInt.getMissingUseCase(feature as GroupableFeature, useCases)
                    if (missingUseCase != null) {
                        Logger.d("DefaultFeatureGroupResolver",
                            "resolveFeatureGroup: filtered out preferred feature due to $missingUseCase")
                    } else {
                        filteredPreferredFeatures.add(feature)
                    }
                }
                Logger.d("DefaultFeatureGroupResolver",
                    "resolveFeatureGroup: filteredPreferredFeatures = $filteredPreferredFeatures")
                // Only the filtered preferred list is passed here, with 0 and an empty list as the
                // starting arguments; required features reach the resolver only through
                // sessionConfig.
                cameraFacing.getFeatureListResolvedByPriority(sessionConfig, filteredPreferredFeatures, 0,
                    emptyList())
            }

            // Supported is the only case that yields a value. UnsupportedUseCase and
            // UseCaseMissing throw IllegalArgumentException, and Unsupported fails the check,
            // which throws IllegalStateException.
            return when (result) {
                is FeatureGroupResolutionResult.Supported -> {
                    result.resolvedFeatureGroup.also {
                        // Log the resolved feature group for debugging
                        logV("resolvedFeatureGroup = $it")
                    }
                }

                is FeatureGroupResolutionResult.Unsupported -> {
                    check(false) { "Feature group is not supported" }
                    null
                }

                is FeatureGroupResolutionResult.UnsupportedUseCase -> {
                    throw IllegalArgumentException(
                        "${result.unsupportedUseCase} is not supported")
                }

                is FeatureGroupResolutionResult.UseCaseMissing -> {
                    throw IllegalArgumentException(
                        "${result.requiredUseCases} must be added for " +
                                "${result.featureRequiring}")
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    /**
     * Fixed at construction and read only by zza() to pick which flag to load.
     */
    @JvmField
    val flagId: Int

    public constructor(flagId: Int) : super() {
        this.flagId = flagId
    }

    override fun onDiagnosticReceived() {
    }

    override fun onResultReceived(resultCode: Int, resultData: Any?) {

    }

    /**
     * Asks PackageManager with GET_SIGNATURES and returns that package info's signatures array,
     * which may be null. An uninstalled package name makes getPackageInfo throw
     * NameNotFoundException, which propagates to the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(
        packageManager: PackageManager,
        packageName: String
    ): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * The breadcrumb is never forwarded. At most a debug line is written, and only when the tag is
     * loggable at level 3, which is Log.DEBUG.
     */
    override fun logEvent(breadcrumb: Bundle) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null as Throwable?)
        }
    }

    override fun zza(name: String, fallback: String): String? {
        return null
    }

    /**
     * Reads the list in exactly the order save writes it, so the indices here and the arguments
     * there must change together. Elements 3 to 6 are rebuilt into the pre- and post-selection
     * ranges as start/end pairs. A list shorter than eight elements or with wrong element types
     * fails with an exception.
     */
    override fun restore(value: Any): Any? {
        val list: List<*> = value as List<*>
        return TextUndoOperation(
            list.get(0) as Int,
            list.get(1) as String,
            list.get(2) as String,
            TextPainter.TextRange(list.get(3) as Int, list.get(4) as Int),
            TextPainter.TextRange(list.get(5) as Int, list.get(6) as Int),
            list.get(7) as Long,
        )
    }

    /**
     * Produces eight elements: index, preText, postText, the pre-selection start and end, the
     * post-selection start and end, and timeInMillis. For example, a selection packed as (3 shl
     * 32) or 7 is stored as start 3 and end 7.
     */
    override fun SaveableHolder.save(value: Any): Any? {
        val operation: TextUndoOperation = value as TextUndoOperation
        // A selection packs its start in the high 32 bits and its end in the low 32 bits
        val preSelection = operation.preSelection
        val postSelection = operation.postSelection
        return EventSourceListener.listOf(
            operation.index,
            operation.preText,
            operation.postText,
            (preSelection shr 32).toInt(),
            (preSelection and 0xffffffffL).toInt(),
            (postSelection shr 32).toInt(),
            (postSelection and 0xffffffffL).toInt(),
            operation.timeInMillis
        )
    }

    /**
     * Each numbered branch first touches zzfy.zzbk and one get() call, discarding both results,
     * and then reads its key through a second holder. Each branch casts the result to the expected
     * type.
     */
    override fun zza(): Any? {
        return when (flagId) {
            15 -> {
                // Loads the measurement flag holder before the flag is read
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzd(14, "measurement.edpb.events_cached_in_no_data_mode", "_f,_v,_cmp").get() as String
            }
            // The stored Long is narrowed with toInt(), as in branches 24 and 25, so a value above
            // Int.MAX_VALUE would wrap.
            16 -> {
                zzfy.zzbk
                zzags.zza.get()
                (zzagu.zza.zzb(100000L, "measurement.store.max_stored_events_per_app", 20).get() as Long).toInt()
            }
            17 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(1800000L, "measurement.sgtm.batch.retry_interval", 41).get() as Long
            }
            18 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(240000L, "measurement.sgtm.batch.long_queuing_threshold", 40).get() as Long
            }
            19 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(60000L, "measurement.alarm_manager.minimum_interval", 27).get() as Long
            }
            20 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(605000L, "measurement.upload.google_signal_max_queue_time", 15).get() as Long
            }
            // Unlike the neighbouring branches, this one goes through zzaic and zzaie rather than
            // zzags and zzagu.
            21 -> {
                zzfy.zzbk
                zzaic.zza.get()
                zzaie.zza.zzb(-1L, "measurement.test.long_flag", 4).get() as Long
            }
            22 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(604800000L, "measurement.sdk.attribution.cache.ttl", 61).get() as Long
            }
            23 -> {
                zzfy.zzbk
                zzags.zza.get()
                zzagu.zza.zzb(3600000L, "measurement.session.engagement_interval", 12).get() as Long
            }
            24 -> {
                zzfy.zzbk
                zzags.zza.get()
                (zzagu.zza.zzb(90L,
                    "measurement.rb.attribution.client.min_time_after_boot_seconds", 55).get() as Long).toInt()
            }
            25 -> {
                zzfy.zzbk
                zzags.zza.get()
                (zzagu.zza.zzb(65536L, "measurement.upload.max_bundle_size", 66).get() as Long).toInt()
            }
            // No key string appears here. The value comes from zzahm.zza after the holder instance
            // is cast, and is returned as a Boolean.
            26 -> {
                zzfy.zzbk
                zzahk.zza.zzb.instance as zzahm
                zzahm.zza.get() as Boolean
            }
            // Reads the key through zzaih.zza with an integer and true as further arguments, then
            // casts the result to Boolean.
            27 -> {
                zzfy.zzbk
                zzaif.zza.get()
                zzaih.zza.zza("measurement.rb.attribution.enable_trigger_redaction", 7, true).get() as Boolean
            }
            else -> {
                // Reached for flagId 14, 28 and any other id not listed above, and it reads a
                // Boolean from zzahv.zza.
                zzaht.zza.zzb.instance as zzahv
                zzahv.zza.get() as Boolean
            }
        }
    }
}
