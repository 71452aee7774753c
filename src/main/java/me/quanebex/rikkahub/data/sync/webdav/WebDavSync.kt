package me.quanebex.rikkahub.data.sync.webdav

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.request.basicAuth
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.WebDavConfig
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.utils.jsonInstant
import org.w3c.dom.Element

/**
 * Backups of the app's data as zip files, and their place on a WebDAV server.
 *
 * A backup holds settings.json (the settings as the app stores them), the Room database (file
 * `rikka_hub` with its -wal and -shm files, zipped as rikka_hub.db, rikka_hub-wal, rikka_hub-shm)
 * and the folder upload/ of the conversations' files, as the config's items say. The WebDAV
 * requests go through the app's [HttpClient]: MKCOL makes the backup folder, PUT stores a zip,
 * PROPFIND (Depth 1) lists the folder, GET fetches a zip and DELETE removes one.
 */
class WebDavSync(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val httpClient: HttpClient,
) {
    /** Zips the app's data into a new file of the cache folder, named by the current time. */
    suspend fun prepareBackupFile(config: WebDavConfig): File = withContext(Dispatchers.IO) {
        val file = File(context.cacheDir, "backup_${LocalDateTime.now().format(FILE_TIME)}.zip")
        ZipOutputStream(file.outputStream().buffered()).use { zip ->
            zip.putNextEntry(ZipEntry("settings.json"))
            zip.write(jsonInstant.encodeToString(Settings.serializer(), settingsStore.settingsFlow.value).toByteArray())
            zip.closeEntry()
            if (WebDavConfig.BackupItem.DATABASE in config.items) {
                // Moves the write-ahead log into the database file, so the file alone is complete.
                AppDatabase.getInstance(context).openHelper.writableDatabase
                    .query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }
                for ((source, name) in databaseFiles()) {
                    if (!source.exists()) continue
                    zip.putNextEntry(ZipEntry(name))
                    source.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            if (WebDavConfig.BackupItem.FILES in config.items) {
                // The folder's own entry tells a restore that the backup holds the files.
                zip.putNextEntry(ZipEntry("$UPLOAD_DIR/"))
                zip.closeEntry()
                val uploadDir = File(context.filesDir, UPLOAD_DIR)
                uploadDir.walkTopDown().filter { it.isFile }.forEach { source ->
                    zip.putNextEntry(ZipEntry("$UPLOAD_DIR/${source.relativeTo(uploadDir).invariantSeparatorsPath}"))
                    source.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        }
        file
    }

    /**
     * Puts the data of a backup zip in place of the app's: the settings through [SettingsStore],
     * the database files with the database closed, and upload/ when the zip holds it. The app
     * must then be restarted to open the restored database.
     */
    suspend fun restoreBackupFile(file: File, config: WebDavConfig) = withContext(Dispatchers.IO) {
        ZipFile(file).use { zip ->
            zip.getEntry("settings.json")?.let { entry ->
                val text = zip.getInputStream(entry).use { it.readBytes().decodeToString() }
                settingsStore.update(jsonInstant.decodeFromString(Settings.serializer(), text))
            }
            val databaseFiles = databaseFiles()
            if (WebDavConfig.BackupItem.DATABASE in config.items && zip.getEntry(databaseFiles.first().second) != null) {
                AppDatabase.closeInstance()
                for ((target, name) in databaseFiles) {
                    target.delete()
                    val entry = zip.getEntry(name) ?: continue
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
            if (WebDavConfig.BackupItem.FILES in config.items && zip.getEntry("$UPLOAD_DIR/") != null) {
                val uploadDir = File(context.filesDir, UPLOAD_DIR)
                uploadDir.deleteRecursively()
                uploadDir.mkdirs()
                for (entry in zip.entries()) {
                    if (entry.isDirectory || !entry.name.startsWith("$UPLOAD_DIR/")) continue
                    val target = File(context.filesDir, entry.name)
                    if (!target.canonicalPath.startsWith(uploadDir.canonicalPath + File.separator)) continue
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }

    /** Asks the server for the config's URL (PROPFIND, Depth 0); throws when it refuses. */
    suspend fun testWebdav(config: WebDavConfig) {
        propfind(config, config.url.trimEnd('/') + "/", depth = 0).checkSuccess("PROPFIND")
    }

    /** Makes a backup zip and stores it in the backup folder, which is made when missing; returns its size. */
    suspend fun backupToWebDav(config: WebDavConfig): Long {
        val file = prepareBackupFile(config)
        try {
            ensureFolder(config)
            httpClient.request(folderUrl(config) + file.name) {
                method = HttpMethod.Put
                auth(config)
                setBody(ByteArrayContent(file.readBytes(), ContentType("application", "zip")))
            }.checkSuccess("PUT")
            return file.length()
        } finally {
            file.delete()
        }
    }

    /** The zips of the backup folder, newest first; none when the folder does not exist yet. */
    suspend fun listBackupFiles(config: WebDavConfig): List<WebDavBackupItem> {
        val response = propfind(config, folderUrl(config), depth = 1)
        if (response.status == HttpStatusCode.NotFound) return emptyList()
        response.checkSuccess("PROPFIND")
        val document = withContext(Dispatchers.IO) {
            DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
                .newDocumentBuilder().parse(response.bodyAsText().byteInputStream())
        }
        val responses = document.getElementsByTagNameNS(DAV, "response")
        return (0 until responses.length).mapNotNull { index ->
            val element = responses.item(index) as Element
            val href = element.text("href") ?: return@mapNotNull null
            // Folders (the backup folder itself among them) carry a collection resource type.
            if (element.getElementsByTagNameNS(DAV, "collection").length > 0) return@mapNotNull null
            val name = element.text("displayname")?.takeIf { it.isNotBlank() }
                ?: URLDecoder.decode(href.trimEnd('/').substringAfterLast('/'), "UTF-8")
            if (!name.endsWith(".zip")) return@mapNotNull null
            WebDavBackupItem(
                href,
                name,
                element.text("getcontentlength")?.toLongOrNull() ?: 0L,
                element.text("getlastmodified")
                    ?.let { runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant() }.getOrNull() }
                    ?: Instant.EPOCH,
            )
        }.sortedByDescending { it.lastModified }
    }

    /** Fetches a backup zip (GET) and restores it with [restoreBackupFile]. */
    suspend fun restore(config: WebDavConfig, item: WebDavBackupItem) {
        val response = httpClient.request(URI(folderUrl(config)).resolve(item.href).toString()) {
            method = HttpMethod.Get
            auth(config)
        }
        response.checkSuccess("GET")
        val file = File(context.cacheDir, item.displayName)
        try {
            val bytes = response.bodyAsBytes()
            withContext(Dispatchers.IO) { file.writeBytes(bytes) }
            restoreBackupFile(file, config)
        } finally {
            file.delete()
        }
    }

    /** Removes a backup zip from the server (DELETE). */
    suspend fun deleteWebDavBackupFile(config: WebDavConfig, item: WebDavBackupItem) {
        httpClient.request(URI(folderUrl(config)).resolve(item.href).toString()) {
            method = HttpMethod.Delete
            auth(config)
        }.checkSuccess("DELETE")
    }

    /** The database file and its -wal and -shm files, each with its name in a backup zip. */
    private fun databaseFiles(): List<Pair<File, String>> {
        val database = context.getDatabasePath(AppDatabase.DATABASE_NAME)
        return listOf(
            database to "${AppDatabase.DATABASE_NAME}.db",
            File(database.path + "-wal") to "${AppDatabase.DATABASE_NAME}-wal",
            File(database.path + "-shm") to "${AppDatabase.DATABASE_NAME}-shm",
        )
    }

    /** The backup folder's URL, ending in a slash. */
    private fun folderUrl(config: WebDavConfig): String {
        val path = config.path.trim('/')
        return config.url.trimEnd('/') + "/" + if (path.isEmpty()) "" else "$path/"
    }

    /** Makes each folder of the config's path in turn; one that exists already answers 405. */
    private suspend fun ensureFolder(config: WebDavConfig) {
        var url = config.url.trimEnd('/') + "/"
        for (segment in config.path.split('/').filter { it.isNotEmpty() }) {
            url += "$segment/"
            val response = httpClient.request(url) {
                method = HttpMethod("MKCOL")
                auth(config)
            }
            if (response.status != HttpStatusCode.MethodNotAllowed) response.checkSuccess("MKCOL")
        }
    }

    private suspend fun propfind(config: WebDavConfig, url: String, depth: Int): HttpResponse =
        httpClient.request(url) {
            method = HttpMethod("PROPFIND")
            auth(config)
            header("Depth", depth.toString())
            setBody(TextContent(PROPFIND_BODY, ContentType.Application.Xml))
        }

    private fun io.ktor.client.request.HttpRequestBuilder.auth(config: WebDavConfig) {
        if (config.username.isNotEmpty()) basicAuth(config.username, config.password)
    }

    private fun HttpResponse.checkSuccess(method: String) {
        check(status.isSuccess()) { "WebDAV $method failed: $status" }
    }

    /** The text of the first DAV: element named [localName] inside this one. */
    private fun Element.text(localName: String): String? =
        getElementsByTagNameNS(DAV, localName).item(0)?.textContent?.trim()

    private companion object {
        const val DAV = "DAV:"
        const val UPLOAD_DIR = "upload"
        val FILE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
        val PROPFIND_BODY = """
            <?xml version="1.0" encoding="utf-8"?>
            <d:propfind xmlns:d="DAV:"><d:prop><d:displayname/><d:getcontentlength/><d:getlastmodified/><d:resourcetype/></d:prop></d:propfind>
        """.trimIndent()
    }
}
