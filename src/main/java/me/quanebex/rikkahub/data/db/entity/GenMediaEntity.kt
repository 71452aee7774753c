package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One generated image or video of the image-generation gallery. [path] is the stored file,
 * [sourcePaths] the JSON list of input images when the media was made from others.
 */
@Entity
data class GenMediaEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val path: String,
    @ColumnInfo("model_id") val modelId: String,
    val prompt: String,
    @ColumnInfo("create_at") val createAt: Long,
    val type: String,
    @ColumnInfo("source_paths") val sourcePaths: String?,
)
