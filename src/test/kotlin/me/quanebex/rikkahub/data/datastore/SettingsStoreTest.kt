/*
 * Checks that a SettingsStore update outlives its store: one store writes a random chatModelId,
 * its AppScope is then cancelled and joined, and a fresh store on the same context must show that
 * id as its first settingsFlow value.
 */
package me.quanebex.rikkahub.data.datastore

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    @Test
    fun anUpdateIsSeenAfterTheStoreIsReopened() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val modelId = Uuid.random()
        val scope = AppScope()
        SettingsStore(context, scope).update { it.copy(chatModelId = modelId) }
        scope.coroutineContext.job.cancelAndJoin()

        val reopened = SettingsStore(context, AppScope())
        // The value is read at once, with no collecting or waiting, so the stored id is expected
        // to be loaded by the time the new store's constructor returns.
        assertEquals(modelId, reopened.settingsFlow.value.chatModelId)
    }
}
