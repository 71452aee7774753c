package me.quanebex.rikkahub.data.files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.repository.FilesRepository

/**
 * The app's files in its own storage, kept track of by [filesRepository]. The skills page holds
 * it; the chat input's file picker copies what the user picks into filesDir/upload.
 */
class FilesManager(
    val context: Context,
    private val filesRepository: FilesRepository,
) {
    /**
     * Copies the picked [uri] through the ContentResolver into filesDir/upload, under a new name
     * that keeps its extension, and returns the part that attaches the copy to a message: an
     * image or a video by its MIME type, else a document named as the picker named the file.
     */
    suspend fun createChatFile(uri: Uri): UIMessagePart = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            ?: uri.lastPathSegment
            ?: "file"
        val extension = name.substringAfterLast('.', "").lowercase()
        val mime = resolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: "application/octet-stream"
        val dir = context.filesDir.resolve("upload").apply { mkdirs() }
        val file = dir.resolve(if (extension.isEmpty()) "${Uuid.random()}" else "${Uuid.random()}.$extension")
        checkNotNull(resolver.openInputStream(uri)) { "cannot read $uri" }.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        val url = Uri.fromFile(file).toString()
        when {
            mime.startsWith("image/") -> UIMessagePart.Image(url)
            mime.startsWith("video/") -> UIMessagePart.Video(url)
            else -> UIMessagePart.Document(url, name, mime)
        }
    }
}
