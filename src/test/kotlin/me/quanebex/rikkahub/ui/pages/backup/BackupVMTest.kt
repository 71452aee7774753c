/*
 * Exercises BackupVM's local backup restore and safety snapshot restore against the app's real
 * stores from Koin. Each test changes data after taking a backup or snapshot, restores it, then
 * waits on settingsFlow for the restored values. Conversations are read back through a fresh
 * AppDatabase instance over the restored file. The tests expect a protected snapshot before each
 * restore unless snapshots are turned off in settings.
 */
package me.quanebex.rikkahub.ui.pages.backup

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.model.QuickMessage
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotService
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.uuid.Uuid

/** Restores and imports through the backup page's view model, with their safety snapshots. */
@RunWith(RobolectricTestRunner::class)
class BackupVMTest {
    /**
     * Declared before the properties, so it runs before their Koin lookups below.
     */
    init {
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    private val koin = GlobalContext.get()
    private val vm = koin.get<BackupVM>()
    private val store = koin.get<SettingsStore>()
    private val repository = koin.get<ConversationRepository>()
    private val snapshots = koin.get<SafetySnapshotService>()

    /** The stored settings once [predicate] holds (a while at most). */
    private suspend fun awaitSettings(predicate: (Settings) -> Boolean) = withTimeout(5_000) { store.settingsFlow.first(predicate) }

    /** The title of a conversation as the restored database file holds it (the app's own handle is closed). */
    private suspend fun restoredTitle(id: Uuid): String? =
        AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).conversationDao().getConversationById(id.toString())?.title

    /** A backup of all data, moved aside (the safety snapshot's own zip may take its name). */
    private suspend fun localBackup(): File =
        File(ApplicationProvider.getApplicationContext<Context>().filesDir, "local.zip").also { vm.prepareLocalBackupFile().renameTo(it) }

    /**
     * Inserted with one user message whose text is the title.
     */
    private suspend fun addConversation(title: String) = Conversation(
        assistantId = Uuid.random(),
        title = title,
        messageNodes = listOf(MessageNode(messages = listOf(UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text(title)))))),
    ).also { repository.insertConversation(it) }

    @Test
    fun aLocalBackupBringsBackSettingsAndConversationsAfterASafetySnapshot() = runBlocking {
        // The conversation and quick message exist when the backup is taken.
        val conversation = addConversation("旧对话")
        store.update { it.copy(quickMessages = listOf(QuickMessage(title = "问候"))) }
        awaitSettings { it.quickMessages.isNotEmpty() }
        val backup = localBackup()

        // Both are removed and the removal is awaited, so only the restore can bring them back.
        repository.deleteConversation(conversation)
        store.update { it.copy(quickMessages = emptyList()) }
        awaitSettings { it.quickMessages.isEmpty() }
        // Returns the snapshot taken before restoring. The !! requires one to be taken.
        val snapshot = vm.restoreLocalBackup(backup)!!

        assertEquals(SafetySnapshotSourceType.LocalBackupImport, snapshot.sourceType)
        // the restored settings, with the snapshot taken before them as the active one
        val restored = awaitSettings { it.quickMessages.isNotEmpty() && it.activeSafetySnapshotId == snapshot.snapshotId }
        assertEquals("问候", restored.quickMessages.single().title)
        // A local restore must ask for a restart.
        assertTrue(vm.restartRequired.value)
        // Read from the restored database file.
        assertEquals("旧对话", restoredTitle(conversation.id))
    }

    @Test
    fun aRestoredSnapshotBecomesActiveWithTheStateBeforeItAsItsChild() = runBlocking {
        val conversation = addConversation("快照里的对话")
        // Taken while the conversation exists. The source type only labels the snapshot.
        val older = snapshots.createProtectedSnapshot(SafetySnapshotSourceType.WebDavRestore, null)
        repository.deleteConversation(conversation)

        // Restoring a snapshot should itself take a snapshot of the state before it.
        vm.restoreSafetySnapshot(older)

        awaitSettings { it.activeSafetySnapshotId == older.snapshotId }
        // Exactly one SafetySnapshotRestore snapshot must exist, and it must point to the restored
        // one as its parent.
        val taken = snapshots.listSnapshots().single { it.sourceType == SafetySnapshotSourceType.SafetySnapshotRestore }
        assertEquals(older.snapshotId, taken.parentSnapshotId)
        assertEquals("快照里的对话", restoredTitle(conversation.id))
    }

    @Test
    fun noSnapshotIsTakenWhenTheyAreOff() = runBlocking {
        // Turned off and awaited before the backup, so the backup also carries the off setting.
        store.update { it.copy(safetySnapshotSettings = it.safetySnapshotSettings.copy(enabled = false)) }
        awaitSettings { !it.safetySnapshotSettings.enabled }
        val backup = localBackup()

        // The null result means no snapshot was taken, and the list confirms it.
        assertNull(vm.restoreLocalBackup(backup))
        assertTrue(snapshots.listSnapshots().isEmpty())
    }
}
