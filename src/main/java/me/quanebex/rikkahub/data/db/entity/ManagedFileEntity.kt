package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file the app keeps in its own storage: [folder] names the storage folder and [relativePath]
 * the file within it.
 */
@Entity(tableName = "managed_files")
data class ManagedFileEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val folder: String,
    @ColumnInfo("relative_path") val relativePath: String,
    @ColumnInfo("display_name") val displayName: String,
    @ColumnInfo("mime_type") val mimeType: String,
    @ColumnInfo("size_bytes") val sizeBytes: Long,
    @ColumnInfo("created_at") val createdAt: Long,
    @ColumnInfo("updated_at") val updatedAt: Long,
)
