/*
 * Drives SafetySnapshotService and SettingsStore from the global Koin graph to check the snapshot
 * timeline. Snapshots are made with createProtectedSnapshot, optionally under a parent id, and
 * their branch ids, list order, preview counts and re-export are compared; for pruning, metadata
 * and archive files are written straight into the service's folders with chosen times. The active
 * snapshot id lives in settings, so tests wait on settingsFlow for it instead of reading it once.
 */
package me.quanebex.rikkahub.data.snapshot

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.SafetySnapshotSettings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType.ChatboxImport
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType.LocalBackupImport
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType.S3Restore
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType.WebDavRestore
import me.quanebex.rikkahub.utils.jsonInstant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId
import kotlin.uuid.Uuid

/** The snapshot timeline's rules: branches, order, preview, export and pruning. */
@RunWith(RobolectricTestRunner::class)
class SafetySnapshotServiceTest {
    init {
        // Runs as each test instance is built, before the service field below is resolved, so a
        // database instance opened by an earlier test in this process is not reused.
        AppDatabase.closeInstance()
    }

    private val service = GlobalContext.get().get<SafetySnapshotService>()
    private val store = GlobalContext.get().get<SettingsStore>()

    /** Waits (a while at most) for the stored active id to be [id]. */
    private suspend fun awaitActive(id: String?) = withTimeout(5_000) { store.settingsFlow.first { it.activeSafetySnapshotId == id } }

    @Test
    fun aSecondChildOrASecondRootForksANewBranchAndTheListGoesByBranchThenTime() = runBlocking<Unit> {
        // each of another source type: their archives are named by type and second
        val root = service.createProtectedSnapshot(WebDavRestore, null)
        val child = service.createProtectedSnapshot(S3Restore, root.snapshotId)
        // A second child of root does not join main but opens branch-2, and a second parentless
        // snapshot opens branch-3.
        val fork = service.createProtectedSnapshot(LocalBackupImport, root.snapshotId)
        val secondRoot = service.createProtectedSnapshot(ChatboxImport, null)

        assertEquals(listOf("main", "main", "branch-2", "branch-3"), listOf(root, child, fork, secondRoot).map { it.branchId })
        // The expected listing groups by branch id in the order branch-2, branch-3, main, and
        // within main puts root before its later child.
        assertEquals(listOf(fork, secondRoot, root, child), service.listSnapshots())
        // The newest snapshot becomes the active one; the wait allows for the stored id to arrive
        // after createProtectedSnapshot returns.
        awaitActive(secondRoot.snapshotId)
    }

    @Test
    fun thePreviewCountsTheSnapshotsConversationsMessagesAndCards() = runBlocking<Unit> {
        val messages = listOf("一", "二").map { UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text(it))) }
        val conversation = Conversation(
            assistantId = Uuid.random(),
            title = "预览",
            messageNodes = listOf(MessageNode(messages = messages.take(1)), MessageNode(messages = messages)),
            characterCards = listOf(CharacterCard(name = "艾琳")),
        )
        GlobalContext.get().get<ConversationRepository>().insertConversation(conversation)
        // Taken after the conversation is stored, so its summary counts that conversation and its
        // one card.
        val snapshot = service.createProtectedSnapshot(WebDavRestore, null)

        val preview = service.buildPreview(snapshot.snapshotId)

        assertEquals("默认助手", preview.settingsSummary.currentAssistantName)
        assertEquals(1 to 1, snapshot.summary.conversationCount to snapshot.summary.characterCardCount)
        val summary = preview.conversations.single()
        // The first node holds one message and the second holds two, so messageCount is 3: every
        // message of every node is counted, not just the selected one.
        assertEquals(Triple("预览", 3, 1), Triple(summary.title, summary.messageCount, summary.characterCardCount))
        assertEquals("艾琳", preview.characterCards.single().card.name)
    }

    @Test
    fun aSnapshotExportsAgainOverItsEarlierExport() = runBlocking<Unit> {
        val snapshot = service.createProtectedSnapshot(WebDavRestore, null)
        service.exportSnapshot(snapshot.snapshotId)
        // The second export returns a file of the same length as the snapshot's archive, so an
        // existing earlier export does not make it fail.
        assertEquals(service.archiveFile(snapshot.fileName).length(), service.exportSnapshot(snapshot.snapshotId).length())
    }

    @Test
    fun pruningKeepsTheDenseOnesAndTheLastOfEachOlderDayAndClearsAPrunedActiveId() = runBlocking<Unit> {
        store.update { it.copy(safetySnapshotSettings = SafetySnapshotSettings(snapshotMaxCount = 10, snapshotDenseCount = 3)) }
        // Pruning reads these counts from settings, so the test waits until the new values are
        // visible.
        withTimeout(5_000) { store.settingsFlow.first { it.safetySnapshotSettings.snapshotDenseCount == 3 } }
        // today three, then five older days with two each: 13 in all
        val times = listOf(0L to 12, 0L to 11, 0L to 10) + (1L..5L).flatMap { day -> listOf(day to 11, day to 10) }
        // Indexes follow list order: s0 to s2 are today at 12, 11 and 10 o'clock, and older day d
        // gives s(2d+1) at 11:00 and s(2d+2) at 10:00, so yesterday is s3 and s4.
        val items = times.mapIndexed { index, (daysAgo, hour) ->
            val createdAt = LocalDate.now().minusDays(daysAgo).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            SafetySnapshotItem("s$index", null, "main", createdAt, WebDavRestore, "WebDAV Restore", "s$index.zip", 1, SafetySnapshotSummary())
                .also {
                    // Archive and metadata are written directly, not through
                    // createProtectedSnapshot, so each creation time is exactly the one computed
                    // above.
                    service.archiveFile(it.fileName).writeText("zip")
                    service.metadataFile(it.snapshotId).writeText(jsonInstant.encodeToString(SafetySnapshotItem.serializer(), it))
                }
        }
        service.setActiveSnapshot("s4") // the earlier one of yesterday

        service.pruneSafetySnapshots()

        // Worked result: the three densest (today's s0, s1, s2) are all kept, and of each older
        // day only the later one, s3, s5, s7, s9 and s11, so 8 remain, under the max of 10; s4 is
        // pruned, which clears the active id it held.
        val kept = listOf("s0", "s1", "s2", "s3", "s5", "s7", "s9", "s11")
        assertEquals(kept.reversed(), service.listSnapshots().map { it.snapshotId }) // oldest first
        // The pruned snapshots lose their archive files too, not only their metadata.
        assertEquals(kept.map { "$it.zip" }, items.map { it.fileName }.filter { service.archiveFile(it).exists() })
        awaitActive(null)
    }
}
