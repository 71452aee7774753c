/*
 * Writes DataStore values to disk and runs read-modify-write updates. writeData serializes into
 * the file and syncs it, updateVersionOrWrite fills the caller's refs with current data and
 * version, and writeAndVerify transforms the current value and writes only real changes.
 * loadModuleFunction forwards to executeModuleFunction with the server's module injector.
 */
package androidx.datastore.core

import io.ktor.server.application.Application
import io.ktor.server.engine.EmbeddedServer

import java.io.FileNotFoundException
import java.io.FileOutputStream

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.withContext

import me.quanebex.rikkahub.ui.hooks.executeModuleFunction

internal suspend fun FileWriteScope.writeData(t: Any?) {
    // Any exception from opening, writing, syncing or closing is wrapped if it is a FileNotFoundException
    try {
        val actualFileOutputStream = FileOutputStream(file)
        actualFileOutputStream.use { outputStream ->
            serializer.writeTo(t, UncloseableOutputStream(outputStream))
            // Syncing the descriptor forces the written bytes to storage before use closes the
            // stream.
            outputStream.fd.sync()
        }
    } catch (ex: Exception) {
        if (ex is FileNotFoundException) {
            throw wrapExceptionIfDueToDirectBoot(file.parent, ex)
        } else {
            throw ex
        }
    }
}
private suspend fun DataStoreImpl.updateVersionOrWrite(
    versionToFill: Ref.IntRef,
    currentDataToFill: Ref.ObjectRef<Any?>
) {
    try {
        currentDataToFill.element = readDataFromFileOrDefault()
        val version = coordinator.getVersion()
        versionToFill.element = version.toInt()
    } catch (e: CorruptionException) {
        // If the read threw, currentDataToFill.element keeps whatever it held before, and that
        // value is what gets rewritten.
        versionToFill.element = writeData(currentDataToFill.element, true).toInt()
    }
}

suspend fun DataStoreImpl.writeAndVerify(
    call: CoroutineContext,
    value: suspend (Any?) -> Any?
): Any? {
    val currentState = readDataOrHandleCorruption(true)

    val updatedData = withContext(call){
        value(currentState.value)
    }

    // The hash saved with the state is compared to the value's hash now; a null value counts as 0.
    if((currentState.value?.hashCode() ?: 0) != currentState.hashCode){
        error("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
    }
    // An equal result skips the disk write entirely.
    if(currentState.value != updatedData){
        writeData(updatedData, true)
    }
    return updatedData
}

suspend fun loadModuleFunction(
    classLoader: ClassLoader,
    className: String,
    application: Application,
    embeddedServer: EmbeddedServer<*,*>
) = executeModuleFunction(
    classLoader,
    className,
    application,
    embeddedServer.moduleInjector
)
