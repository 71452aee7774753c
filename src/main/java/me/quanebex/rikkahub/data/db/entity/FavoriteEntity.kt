package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One favorited item. [type] is a FavoriteType value ("node" or "message"), [refKey] identifies the
 * favorited item and [snapshot] keeps it as JSON, so the favorite survives the deletion of its
 * conversation. The first commit gives no SQL for this table.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val id: String,
    val type: String,
    @ColumnInfo("ref_key") val refKey: String,
    val snapshot: String,
    @ColumnInfo("created_at") val createdAt: Long,
)
