/*
 * Keeps safety snapshots, each a full backup zip plus a JSON metadata file, together in
 * filesDir/safety_snapshots. createProtectedSnapshot builds a summary from the live settings and
 * conversation table, gets a backup of every BackupItem from WebDavSync, and copies it in. It then
 * writes the metadata, marks the snapshot active in settings and prunes old ones. Listing,
 * preview, export and restore all find snapshots through their metadata files, so an archive
 * without parsable metadata is never seen. Snapshots form a tree through parentSnapshotId and
 * branchId, and a preview unpacks one snapshot's settings and database into cacheDir and caches it
 * until another snapshot is previewed or clearPreview runs.
 */
package me.quanebex.rikkahub.data.snapshot

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.WebDavConfig
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import me.quanebex.rikkahub.utils.jsonInstant
import me.quanebex.ai.ui.UIMessage

/**
 * Its only in-memory state is the cached preview; everything else lives in files and in the
 * settings store.
 */
class SafetySnapshotService(
    private val context: Context,
    val settingsStore: SettingsStore,
    private val conversationDao: ConversationDAO,
    private val webDavSync: WebDavSync,
) {
    /**
     * Holds the unpacked preview of at most one snapshot; it is reused when the same id is
     * previewed again, and its directory is deleted when another snapshot is prepared or
     * clearPreview runs.
     */
    private var previewEnvironment: PreviewEnvironment? = null

    suspend fun listSnapshots(): List<SafetySnapshotItem> = withContext(Dispatchers.IO) {
        // Sorting by branchId and then createdAt groups each branch's snapshots in creation order;
        // ids compare as strings, so "branch-10" sorts before "branch-2" and "main" after every
        // "branch-" id.
        listSnapshotsInternal()
            .sortedWith(compareBy<SafetySnapshotItem>({ it.branchId }, { it.createdAt }))
    }

    suspend fun createProtectedSnapshot(
        sourceType: SafetySnapshotSourceType,
        parentSnapshotId: String?,
    ): SafetySnapshotItem = withContext(Dispatchers.IO) {
        // The summary is taken before the backup is made, from the settings currently held in
        // settingsFlow and from the live conversation table.
        val summary = buildSummary(settingsStore.settingsFlow.value)
        val snapshots = listSnapshotsInternal()
        // A parentSnapshotId with no matching metadata leaves parent null, so the new snapshot is
        // placed as if it had no parent.
        val parent = snapshots.firstOrNull { it.snapshotId == parentSnapshotId }
        // A parent that already has children, or an existing main line, forks into a new branch
        val branchId = if (parentSnapshotId != null && parent != null) {
            // Example: if parent p1 is on main and has no children, the snapshot stays on main; if
            // p1 already has a child, it gets nextBranchId, such as branch-2 when no numbered
            // branch exists yet.
            if (snapshots.any { it.parentSnapshotId == parentSnapshotId }) nextBranchId(snapshots) else parent.branchId
        } else {
            if (snapshots.any { it.branchId == "main" }) nextBranchId(snapshots) else "main"
        }
        // The random id names the metadata file and links children to this snapshot through
        // parentSnapshotId.
        val snapshotId = UUID.randomUUID().toString()
        // The timestamp has one-second resolution, so two snapshots of the same source type within
        // one second get the same archive name.
        val timestamp = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
            .format(Instant.now().atZone(ZoneId.systemDefault()).toLocalDateTime())
        val snapshotFile = archiveFile("safety_${sourceType.name.lowercase(Locale.ROOT)}_$timestamp.zip")
        // Every BackupItem is requested, so the archive holds a full backup; the preview later
        // looks for settings.json and rikka_hub.db entries in it.
        val backupFile = webDavSync.prepareBackupFile(
            WebDavConfig(
                items = WebDavConfig.BackupItem.entries.toList(),
            )
        )
        // copyTo is called without overwrite, so an existing file with this name makes it throw
        // before the temporary file is deleted.
        backupFile.copyTo(snapshotFile)
        backupFile.delete()
        // As an expression, this when must cover every SafetySnapshotSourceType, so a new source
        // type needs a label here; the label is stored in the metadata, so changing it only
        // affects later snapshots.
        val sourceLabel = when (sourceType) {
            SafetySnapshotSourceType.WebDavRestore -> "WebDAV Restore"
            SafetySnapshotSourceType.S3Restore -> "S3 Restore"
            SafetySnapshotSourceType.LocalBackupImport -> "Local Backup Import"
            SafetySnapshotSourceType.ChatboxImport -> "Chatbox Import"
            SafetySnapshotSourceType.CherryStudioImport -> "Cherry Studio Import"
            SafetySnapshotSourceType.SafetySnapshotRestore -> "Safety Snapshot Restore"
        }
        // The arguments are positional, so their order must follow SafetySnapshotItem's
        // constructor; the size is read after the copy has finished.
        val item = SafetySnapshotItem(
            snapshotId,
            parentSnapshotId,
            branchId,
            System.currentTimeMillis(),
            sourceType,
            sourceLabel,
            snapshotFile.name,
            snapshotFile.length(),
            summary,
        )
        // The metadata is written after the archive, so a failure before this point leaves an
        // archive that listSnapshotsInternal never returns.
        metadataFile(snapshotId).writeText(jsonInstant.encodeToString(item))
        // The new snapshot is made active before pruning; being the newest by createdAt, it lands
        // among the dense items, of which at least one is always kept.
        setActiveSnapshot(snapshotId)
        pruneSafetySnapshots()
        item
    }

    // Keeps the newest dense snapshots plus the latest snapshot of each day among the older ones.
    suspend fun pruneSafetySnapshots() {
        val rawConfig = settingsStore.settingsFlow.value.safetySnapshotSettings
        // Example: a snapshotMaxCount of 5 becomes 10; a snapshotDenseCount of 0 then becomes 1,
        // and 15 becomes 9, because the upper bound is max count minus one.
        val config = rawConfig.copy(
            snapshotMaxCount = maxOf(10, rawConfig.snapshotMaxCount),
            snapshotDenseCount = rawConfig.snapshotDenseCount.coerceIn(1, maxOf(10, rawConfig.snapshotMaxCount) - 1),
        )

        // The order is newest first, and the id breaks ties so that snapshots with equal times
        // keep a stable order.
        val allItems = listSnapshotsInternal().sortedWith(compareByDescending<SafetySnapshotItem> {
            it.createdAt
        }.thenByDescending { it.snapshotId })
        // Nothing is deleted while the total is within snapshotMaxCount.
        if (allItems.size <= config.snapshotMaxCount) return

        val recentItems = allItems.take(config.snapshotDenseCount)
        // denseItems holds the older remainder that follows the dense count.
        val denseItems = allItems.drop(config.snapshotDenseCount)

        // Example: older items with three snapshots on one local day and two on the next collapse
        // to two, the latest of each day in the system time zone.
        val archiveItems = denseItems
            .groupBy { Instant.ofEpochMilli(it.createdAt).atZone(ZoneId.systemDefault()).toLocalDate() }
            .mapNotNull { (_, dailyItems) ->
                dailyItems.maxByOrNull { it.createdAt }
            }

        // Re-sorting and taking snapshotMaxCount caps the total; with max 10 and dense 9, only the
        // newest daily item survives.
        val keepIds = (recentItems + archiveItems)
            .sortedWith(compareByDescending<SafetySnapshotItem> {
                it.createdAt
            }.thenByDescending { it.snapshotId })
            .take(config.snapshotMaxCount)
            .map { it.snapshotId }
            .toSet()

        allItems
            .filterNot { keepIds.contains(it.snapshotId) }
            .forEach { item ->
                archiveFile(item.fileName).delete()
                // The archive and metadata are deleted per item; a failed delete is not reported,
                // so those files are listed again next time.
                metadataFile(item.snapshotId).delete()
            }

        // A null active id is also not in keepIds, so it is set to null again. The stored id is
        // read in the same update, as the one just set may not have reached settingsFlow yet.
        settingsStore.update { settings ->
            if (settings.activeSafetySnapshotId !in keepIds) settings.copy(activeSafetySnapshotId = null) else settings
        }
    }

    /**
     * Creates the directory on every call; metadata and archives share it, and archiveFile
     * resolves the same path.
     */
    private fun metadataDir(): File {
        val dir = File(context.filesDir, "safety_snapshots")
        dir.mkdirs()
        return dir
    }

    /**
     * fileName is resolved inside the snapshot directory exactly as given.
     */
    fun archiveFile(fileName: String): File {
        val dir = File(context.filesDir, "safety_snapshots")
        dir.mkdirs()
        return File(dir, fileName)
    }

    private suspend fun buildSummary(settings: Settings): SafetySnapshotSummary {
        // first() takes a single emission of the DAO flow as a one-time read of all conversations,
        // newest update first, so the three titles are the most recently updated.
        val conversations = conversationDao.getAll().first().sortedByDescending { it.updateAt }
        val uploadDir = File(context.filesDir, "upload")
        return SafetySnapshotSummary(
            conversationCount = conversations.size,
            recentConversationTitles = conversations
                .take(3)
                .map { conversation -> conversation.title.ifBlank { "Untitled Conversation" } },
            characterCardCount = conversations.sumOf { conversation ->
                runCatching {
                    // A conversation whose characterCards does not decode adds 0 instead of
                    // failing the snapshot.
                    jsonInstant.decodeFromString<List<CharacterCard>>(conversation.characterCards).size
                }.getOrDefault(0)
            },
            lorebookCount = settings.lorebooks.size,
            fileCount = uploadDir.listFiles()?.count { it.isFile } ?: 0,
        )
    }

    /**
     * The stored settings are copied, so only activeSafetySnapshotId changes.
     */
    suspend fun setActiveSnapshot(snapshotId: String?) {
        settingsStore.update { it.copy(activeSafetySnapshotId = snapshotId) }
    }

    private fun preparePreviewEnvironment(item: SafetySnapshotItem): PreviewEnvironment {
        // A cached environment for the same id is returned as it is.
        previewEnvironment?.takeIf { it.snapshotId == item.snapshotId }?.let { return it }
        // Only one preview directory is kept under cacheDir at a time.
        previewEnvironment?.rootDir?.deleteRecursively()
        previewEnvironment = null
        val previewRoot = File(context.cacheDir, "snapshot_preview").resolve(item.snapshotId)
        // Clearing first removes files left in this path by an earlier run for the same id.
        previewRoot.deleteRecursively()
        previewRoot.mkdirs()
        val snapshotFile = archiveFile(item.fileName)
        // Only the settings and the database are needed for a preview
        ZipInputStream(FileInputStream(snapshotFile)).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                // Entry names must match exactly, so these files are taken only from the archive
                // root; copyTo reads just the bytes of the current entry.
                when (entry.name) {
                    "settings.json", "rikka_hub.db", "rikka_hub-wal", "rikka_hub-shm" -> {
                        val target = File(previewRoot, entry.name)
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                }
            }
        }
        val settingsFile = File(previewRoot, "settings.json")
        val databaseFile = File(previewRoot, "rikka_hub.db")
        // On a missing file, IllegalArgumentException is thrown and no environment stays
        // cached.
        require(settingsFile.exists()) { "Snapshot settings not found" }
        require(databaseFile.exists()) { "Snapshot database not found" }
        // The settings are decoded with jsonInstant, the same instance used elsewhere here for
        // metadata.
        val settings = jsonInstant.decodeFromString<Settings>(settingsFile.readText())
        val environment = PreviewEnvironment(
            snapshotId = item.snapshotId,
            rootDir = previewRoot,
            databaseFile = databaseFile,
            settings = settings,
        )
        previewEnvironment = environment
        return environment
    }

    /**
     * The preview reads only the snapshot's copies of the settings and database, never the live
     * ones.
     */
    suspend fun buildPreview(snapshotId: String): SnapshotPreviewPayload = withContext(Dispatchers.IO) {
        val item = findSnapshot(snapshotId)
        val environment = preparePreviewEnvironment(item)
        val settings = environment.settings
        // The database is opened read-only twice, once for each summary list, and use closes each
        // handle.
        val conversations = SQLiteDatabase.openDatabase(
            environment.databaseFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY,
        ).use { database -> loadConversationSummaries(database) }
        val characterCards = SQLiteDatabase.openDatabase(
            environment.databaseFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY,
        ).use { database -> loadCharacterCardSummaries(database) }
        // The assistant name comes from the snapshot's own settings; a blank name shows as
        // "Default Assistant".
        val assistantName = settings.getCurrentAssistant().name
        SnapshotPreviewPayload(
            item,
            settings,
            SnapshotPreviewSettingsSummary(
                assistantName.ifBlank { "Default Assistant" },
                settings.assistants.size,
                settings.providers.size,
                settings.lorebooks.size,
                settings.quickMessages.size,
            ),
            conversations,
            characterCards,
            settings.lorebooks,
        )
    }

    /**
     * Both the metadata and the archive must exist; the copy goes to cacheDir under the archive's
     * name and replaces an earlier export with that name.
     */
    suspend fun exportSnapshot(snapshotId: String): File = withContext(Dispatchers.IO) {
        val snapshotFile = archiveFile(findSnapshot(snapshotId).fileName)
        require(snapshotFile.exists()) { "Snapshot archive not found" }
        val exportFile = File(context.cacheDir, snapshotFile.name)
        snapshotFile.copyTo(exportFile, overwrite = true)
        exportFile
    }

    /**
     * Deletes the cached preview directory and drops the cache, so the next preview unpacks again.
     */
    suspend fun clearPreview() = withContext(Dispatchers.IO) {
        previewEnvironment?.rootDir?.deleteRecursively()
        previewEnvironment = null
    }

    /**
     * Restores every BackupItem from the archive through WebDavSync; this method does not take a
     * snapshot of the current state first.
     */
    suspend fun restoreSnapshot(snapshotId: String) = withContext(Dispatchers.IO) {
        val item = findSnapshot(snapshotId)
        val snapshotFile = archiveFile(item.fileName)
        require(snapshotFile.exists()) { "Snapshot archive not found" }
        webDavSync.restoreBackupFile(
            file = snapshotFile,
            config = WebDavConfig(
                items = WebDavConfig.BackupItem.entries.toList(),
            )
        )
    }

    data class PreviewEnvironment(
        val snapshotId: String,
        val rootDir: File,
        val databaseFile: File,
        val settings: Settings,
    )

    /**
     * A metadata file is named after the snapshot id with a .json extension.
     */
    fun metadataFile(snapshotId: String): File {
        return File(metadataDir(), "$snapshotId.json")
    }

    /**
     * Only .json files are parsed, so the zip archives in the same directory are skipped; a file
     * that fails to read or decode is logged and left out, and the order is whatever listFiles
     * returns.
     */
    fun listSnapshotsInternal(): List<SafetySnapshotItem> {
        val dir = metadataDir()
        return dir.listFiles()
            .orEmpty()
            .filter { it.extension == "json" }
            .mapNotNull { file ->
                runCatching {
                    jsonInstant.decodeFromString<SafetySnapshotItem>(file.readText())
                }.onFailure { error ->
                    Log.w("SafetySnapshotService", "Failed to parse snapshot metadata ${file.name}", error)
                }.getOrNull()
            }
    }

    /**
     * Throws IllegalStateException when no metadata matches the id, so callers get an exception
     * rather than null.
     */
    private fun findSnapshot(snapshotId: String): SafetySnapshotItem {
        val snapshot = listSnapshotsInternal().firstOrNull { it.snapshotId == snapshotId }
        if (snapshot == null) {
            throw IllegalStateException("Snapshot not found")
        }
        return snapshot
    }

    /**
     * Runs one extra query per conversation, through loadMessageCount, to count its messages.
     */
    private fun loadConversationSummaries(database: SQLiteDatabase): List<SnapshotPreviewConversationSummary> {
        val conversationRows = database.rawQuery(
            """
            SELECT id, title, update_at, character_cards
            FROM conversationentity
            ORDER BY update_at DESC
            """.trimIndent(),
            null,
        )
        val conversations = mutableListOf<SnapshotPreviewConversationSummary>()
        conversationRows.use { cursor ->
            while (cursor.moveToNext()) {
                val conversationId = cursor.getString(0)
                // A null or blank title shows as "Untitled Conversation".
                val title = cursor.getString(1).orEmpty().ifBlank { "Untitled Conversation" }
                val updateAt = cursor.getLong(2)
                val cardsJson = cursor.getString(3).orEmpty()
                conversations += SnapshotPreviewConversationSummary(
                    conversationId,
                    title,
                    updateAt,
                    loadMessageCount(database, conversationId),
                    runCatching {
                        jsonInstant.decodeFromString<List<CharacterCard>>(cardsJson).size
                    }.getOrDefault(0),
                )
            }
        }
        return conversations
    }

    /**
     * Produces one entry per card, so a conversation with three cards gives three entries, and one
     * whose JSON does not decode gives none.
     */
    private fun loadCharacterCardSummaries(database: SQLiteDatabase): List<SnapshotPreviewCharacterCardSummary> {
        val conversationRows = database.rawQuery(
            """
            SELECT id, title, character_cards
            FROM conversationentity
            ORDER BY update_at DESC
            """.trimIndent(),
            null,
        )
        val cards = mutableListOf<SnapshotPreviewCharacterCardSummary>()
        conversationRows.use { cursor ->
            while (cursor.moveToNext()) {
                val conversationId = cursor.getString(0)
                val title = cursor.getString(1).orEmpty().ifBlank { "Untitled Conversation" }
                val cardsJson = cursor.getString(2).orEmpty()
                val characterCards = runCatching {
                    jsonInstant.decodeFromString<List<CharacterCard>>(cardsJson)
                }.getOrDefault(emptyList())
                characterCards.forEach { characterCard ->
                    cards += SnapshotPreviewCharacterCardSummary(
                        conversationId = conversationId,
                        conversationTitle = title,
                        card = characterCard,
                    )
                }
            }
        }
        return cards
    }

    /**
     * The infix to chains nest to the left, as ((((A to B) to C) to D) to E):
     * first.first.first.first is the id, assistant and title Triple, first.first.first.second is
     * nodes and times, first.first.second is suggestions, pin and prompt, first.second is the id
     * sets and prompt states, and second is the card Pair.
     */
    private fun loadConversationDetail(database: SQLiteDatabase, conversationId: String): Conversation {
        val conversationRows = database.rawQuery(
            "SELECT * FROM conversationentity WHERE id = ? LIMIT 1",
            arrayOf(conversationId),
        )
        val conversation = conversationRows.use { cursor ->
            require(cursor.moveToFirst()) { "Conversation not found" }
            Triple(
                cursor.getString(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(cursor.getColumnIndexOrThrow("assistant_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")).orEmpty(),
            ) to Triple(
                cursor.getString(cursor.getColumnIndexOrThrow("nodes")),
                cursor.getLong(cursor.getColumnIndexOrThrow("create_at")),
                cursor.getLong(cursor.getColumnIndexOrThrow("update_at")),
            ) to Triple(
                cursor.getString(cursor.getColumnIndexOrThrow("suggestions")).orEmpty(),
                cursor.getInt(cursor.getColumnIndexOrThrow("is_pinned")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("custom_system_prompt")).orEmpty(),
            ) to Triple(
                cursor.getString(cursor.getColumnIndexOrThrow("mode_injection_ids")).orEmpty(),
                cursor.getString(cursor.getColumnIndexOrThrow("lorebook_ids")).orEmpty(),
                cursor.getString(cursor.getColumnIndexOrThrow("dynamic_prompt_states")).orEmpty(),
            ) to Pair(
                cursor.getInt(cursor.getColumnIndexOrThrow("character_cards_enabled")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("character_cards")).orEmpty(),
            )
        }
        // Unlike the conversation columns, a node whose id or messages fail to parse throws here
        // instead of falling back.
        val messages = database.rawQuery(
            "SELECT id, messages, select_index FROM message_node WHERE conversation_id = ? ORDER BY node_index ASC",
            arrayOf(conversationId),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        MessageNode(
                            id = Uuid.parse(cursor.getString(0)),
                            messages = jsonInstant.decodeFromString<List<UIMessage>>(cursor.getString(1)),
                            selectIndex = cursor.getInt(2),
                        )
                    )
                }
            }
        }
        return Conversation(
            id = Uuid.parse(conversation.first.first.first.first.first),
            assistantId = Uuid.parse(conversation.first.first.first.first.second),
            title = conversation.first.first.first.first.third,
            messageNodes = messages,
            chatSuggestions = runCatching {
                jsonInstant.decodeFromString<List<String>>(conversation.first.first.second.first)
            }.getOrDefault(emptyList()),
            isPinned = conversation.first.first.second.second,
            createAt = Instant.ofEpochMilli(conversation.first.first.first.second.second),
            updateAt = Instant.ofEpochMilli(conversation.first.first.first.second.third),
            customSystemPrompt = conversation.first.first.second.third.ifEmpty { null },
            modeInjectionIds = runCatching {
                jsonInstant.decodeFromString<Set<Uuid>>(conversation.first.second.first)
            }.getOrDefault(emptySet()),
            lorebookIds = runCatching {
                jsonInstant.decodeFromString<Set<Uuid>>(conversation.first.second.second)
            }.getOrDefault(emptySet()),
            dynamicPromptStates = runCatching {
                jsonInstant.decodeFromString<Map<String, String>>(conversation.first.second.third)
            }.getOrDefault(emptyMap()),
            characterCardsEnabled = conversation.second.first,
            characterCards = runCatching {
                jsonInstant.decodeFromString<List<CharacterCard>>(conversation.second.second)
            }.getOrDefault(emptyList()),
        )
    }

    private fun nextBranchId(existing: List<SafetySnapshotItem>): String {
        // Example: with main and branch-3 the result is branch-4; with only main, no id parses,
        // the default of 1 applies and the result is branch-2.
        return "branch-${(existing.mapNotNull { it.branchId.removePrefix("branch-").toIntOrNull() }.maxOrNull() ?: 1) + 1}"
    }

    /**
     * Sums every message in every node, not only the selected one; nodes holding 3 and 1 messages
     * give 4, and a node that does not decode adds 0.
     */
    private fun loadMessageCount(database: SQLiteDatabase, conversationId: String): Int {
        return database.rawQuery(
            "SELECT messages FROM message_node WHERE conversation_id = ? ORDER BY node_index ASC",
            arrayOf(conversationId),
        ).use { cursor ->
            var total = 0
            while (cursor.moveToNext()) {
                val messagesJson = cursor.getString(0)
                total += runCatching {
                    jsonInstant.decodeFromString<List<UIMessage>>(messagesJson).size
                }.getOrDefault(0)
            }
            total
        }
    }
}
