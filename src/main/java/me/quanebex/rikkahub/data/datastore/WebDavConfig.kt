package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * Where backups go on a WebDAV server: the zips are kept in the folder [path] under [url].
 *
 * @property items what a backup holds besides the settings, which it always holds.
 */
@Serializable
data class WebDavConfig(
    val url: String = "",
    val username: String = "",
    val password: String = "",
    val path: String = "backups",
    val items: List<BackupItem> = BackupItem.entries.toList(),
) {
    /** A part of the app's data that a backup may hold. */
    @Serializable
    enum class BackupItem {
        /** The conversations and story memory: the Room database. */
        DATABASE,

        /** The files kept for the conversations (filesDir/upload). */
        FILES,
    }
}
