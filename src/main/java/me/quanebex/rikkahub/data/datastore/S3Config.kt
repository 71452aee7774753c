package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * Where backups go in S3-compatible storage: objects of [bucket] at [endpoint], addressed by path
 * (endpoint/bucket/key) and signed with the access keys (AWS Signature Version 4).
 *
 * @property items what a backup holds besides the settings, as for WebDAV.
 */
@Serializable
data class S3Config(
    val endpoint: String = "",
    val region: String = "us-east-1",
    val bucket: String = "",
    val accessKeyId: String = "",
    val secretAccessKey: String = "",
    val items: List<WebDavConfig.BackupItem> = WebDavConfig.BackupItem.entries.toList(),
)
