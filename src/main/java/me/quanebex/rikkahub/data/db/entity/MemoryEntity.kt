package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One remembered note of an assistant. The first commit gives no SQL for this table; its columns
 * are the least an assistant memory needs: the owner and the text.
 */
@Entity
data class MemoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo("assistant_id") val assistantId: String,
    val content: String,
)
