/*
 * Runs WebDavSync and S3Sync from the Koin graph against WebDavStandIn and S3StandIn servers
 * rooted in temporary folders. The WebDAV test backs up settings plus app files, lists the backup,
 * restores it over changed state and deletes it. The S3 test uploads, lists, downloads and deletes
 * a raw file, then expects a request made with a wrong secret key to be refused with 403.
 */
package me.quanebex.rikkahub.data.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.data.datastore.S3Config
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.WebDavConfig
import me.quanebex.rikkahub.data.model.QuickMessage
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import me.quanebex.stubs.S3StandIn
import me.quanebex.stubs.WebDavStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Backups to the WebDAV and S3 stand-ins, through the app's Koin graph. */
@RunWith(RobolectricTestRunner::class)
class BackupSyncTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun webDavBackupIsListedRestoredAndDeleted() = runBlocking {
        val server = WebDavStandIn(folder.newFolder("webdav")).start()
        try {
            val sync = GlobalContext.get().get<WebDavSync>()
            val store = GlobalContext.get().get<SettingsStore>()
            // a nested folder (made with one MKCOL a level); the files, not the database
            val config = WebDavConfig(url = server.url, path = "app/backups", items = listOf(WebDavConfig.BackupItem.FILES))
            // A file under filesDir/upload that the FILES item is expected to carry into the
            // backup and bring back on restore.
            val upload = File(context.filesDir, "upload/note.txt").apply { parentFile!!.mkdirs(); writeText("原文") }
            store.update { it.copy(quickMessages = listOf(QuickMessage(title = "问候"))) }
            // Waits until the quick message is visible in settingsFlow so the backup includes it.
            withTimeout(5_000) { store.settingsFlow.first { it.quickMessages.isNotEmpty() } }

            sync.backupToWebDav(config)
            val item = sync.listBackupFiles(config).single()
            assertTrue(item.displayName, item.displayName.endsWith(".zip"))

            // Resetting settings and deleting the file before restoring means both later
            // assertions can only pass if restore wrote them back.
            store.update(Settings())
            upload.delete()
            sync.restore(config, item)
            // Restored settings are awaited from settingsFlow rather than read once after restore
            // returns.
            val restored = withTimeout(5_000) { store.settingsFlow.first { it.quickMessages.isNotEmpty() } }
            assertEquals("问候", restored.quickMessages.single().title)
            assertEquals("原文", upload.readText())

            sync.deleteWebDavBackupFile(config, item)
            assertTrue(sync.listBackupFiles(config).isEmpty())
        } finally {
            server.stop()
        }
    }

    @Test
    fun s3AcceptsTheSignedRequestsAndRefusesAWrongKey() = runBlocking {
        val server = S3StandIn(folder.newFolder("s3")).start()
        try {
            val sync = GlobalContext.get().get<S3Sync>()
            val config = S3Config(
                endpoint = server.endpoint,
                bucket = server.bucket,
                accessKeyId = server.accessKey,
                secretAccessKey = server.secretKey,
            )
            // Three known bytes, so both size and content can be checked exactly after the round
            // trip.
            val file = File(context.cacheDir, "backup_1.zip").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            sync.uploadBackupFile(config, file)
            val item = sync.listBackupFiles(config).single()
            // The listed object's key is the uploaded file's name and its size the 3 bytes
            // written.
            assertEquals("backup_1.zip" to 3L, item.key to item.size)
            assertArrayEquals(byteArrayOf(1, 2, 3), sync.downloadBackupFile(config, item).readBytes())
            sync.deleteBackupFile(config, item)
            assertTrue(sync.listBackupFiles(config).isEmpty())

            // Only the secret key changes; the failure's message must contain the HTTP status 403,
            // and the Result's text becomes the assertion message when it does not.
            val refused = runCatching { sync.testS3(config.copy(secretAccessKey = "wrong")) }
            assertTrue(refused.toString(), refused.exceptionOrNull()?.message.orEmpty().contains("403"))
        } finally {
            server.stop()
        }
    }
}
