package me.quanebex.rikkahub.data.sync

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.isSuccess
import java.io.File
import java.net.URI
import java.time.Instant
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.datastore.S3Config
import me.quanebex.rikkahub.data.sync.s3.AwsSignatureV4
import org.w3c.dom.Element

/**
 * Backup zips in an S3 bucket, through the app's [HttpClient] with requests signed by
 * [AwsSignatureV4]: PUT stores one, GET fetches one, DELETE removes one and ListObjectsV2 lists
 * them. The bucket is addressed by path (endpoint/bucket/key).
 */
class S3Sync(
    private val context: Context,
    private val httpClient: HttpClient,
) {
    /** Lists the bucket; throws when the endpoint, bucket or keys are refused. */
    suspend fun testS3(config: S3Config) {
        listBackupFiles(config)
    }

    /** Stores [file] in the bucket under its name. */
    suspend fun uploadBackupFile(config: S3Config, file: File) {
        val bytes = withContext(Dispatchers.IO) { file.readBytes() }
        send(config, "PUT", file.name, body = bytes)
    }

    /** The bucket's zips (ListObjectsV2, page after page), newest first. */
    suspend fun listBackupFiles(config: S3Config): List<S3BackupItem> {
        val items = mutableListOf<S3BackupItem>()
        var token: String? = null
        do {
            val query = buildMap {
                put("list-type", "2")
                token?.let { put("continuation-token", it) }
            }
            val text = send(config, "GET", "", query).bodyAsText()
            val root = withContext(Dispatchers.IO) {
                DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
                    .newDocumentBuilder().parse(text.byteInputStream()).documentElement
            }
            for (contents in root.children("Contents")) {
                val key = contents.childText("Key") ?: continue
                if (!key.endsWith(".zip")) continue
                items += S3BackupItem(
                    key,
                    key.substringAfterLast('/'),
                    contents.childText("Size")?.toLongOrNull() ?: 0L,
                    contents.childText("LastModified")?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.EPOCH,
                )
            }
            token = root.childText("NextContinuationToken")?.takeIf { root.childText("IsTruncated") == "true" }
        } while (token != null)
        return items.sortedByDescending { it.lastModified }
    }

    /** Fetches a backup zip into the cache folder. */
    suspend fun downloadBackupFile(config: S3Config, item: S3BackupItem): File {
        val bytes = send(config, "GET", item.key).bodyAsBytes()
        return withContext(Dispatchers.IO) {
            File(context.cacheDir, item.displayName).apply { writeBytes(bytes) }
        }
    }

    /** Removes a backup zip from the bucket. */
    suspend fun deleteBackupFile(config: S3Config, item: S3BackupItem) {
        send(config, "DELETE", item.key)
    }

    /** Sends a signed request for [key] of the bucket (the bucket itself when blank). */
    private suspend fun send(
        config: S3Config,
        method: String,
        key: String,
        query: Map<String, String> = emptyMap(),
        body: ByteArray = ByteArray(0),
    ): HttpResponse {
        val endpoint = URI(config.endpoint.trimEnd('/'))
        val host = if (endpoint.port == -1) endpoint.host else "${endpoint.host}:${endpoint.port}"
        val path = (endpoint.rawPath.orEmpty() + "/" + config.bucket + if (key.isEmpty()) "" else "/$key")
        val signature = AwsSignatureV4.sign(
            method, host, path, query, body, config.region, config.accessKeyId, config.secretAccessKey,
        )
        val queryString = AwsSignatureV4.canonicalQuery(query)
        val url = "${endpoint.scheme}://$host${AwsSignatureV4.canonicalPath(path)}" +
            if (queryString.isEmpty()) "" else "?$queryString"
        val response = httpClient.request(url) {
            this.method = HttpMethod.parse(method)
            signature.forEach { (name, value) -> header(name, value) }
            if (method == "PUT") setBody(ByteArrayContent(body, ContentType("application", "zip")))
        }
        check(response.status.isSuccess()) { "S3 $method failed: ${response.status}" }
        return response
    }

    /** The child elements named [localName]. */
    private fun Element.children(localName: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }
            .filterIsInstance<Element>()
            .filter { (it.localName ?: it.nodeName.substringAfter(':')) == localName }

    private fun Element.childText(localName: String): String? = children(localName).firstOrNull()?.textContent?.trim()
}
