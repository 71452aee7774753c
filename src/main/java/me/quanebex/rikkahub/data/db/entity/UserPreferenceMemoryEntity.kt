package me.quanebex.rikkahub.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Every index leads with scopeType then conversationId, so a lookup can use one only when it
 * filters on both; reordering the columns changes which queries it serves.
 */
@Entity(
    tableName = "user_preference_memory",
    indices = [
        Index(value = ["scopeType", "conversationId", "isActive", "preferenceType", "createdAt"]),
        Index(value = ["scopeType", "conversationId", "category", "updatedAt"]),
        Index(value = ["scopeType", "conversationId", "sourceMessageId"]),
    ]
)
/**
 * updatedAt defaults to createdAt, so a new row starts unmodified; the list fields are stored as
 * JSON array text.
 */
@Serializable
data class UserPreferenceMemoryEntity(
    @PrimaryKey val id: String,
    val scopeType: String = "book",
    val conversationId: String,
    val branchPath: String = "[]",
    val preferenceType: String = "",
    val category: String = "",
    val preference: String = "",
    val summary: String = "",
    val evidence: String = "",
    val positiveExamples: String = "[]",   // JSON array
    val negativeExamples: String = "[]",   // JSON array
    val signals: String = "[]",            // JSON array
    val strength: Float = 0.5f,
    val confidence: Float = 0.5f,
    val status: String = "active",
    val applicability: String = "",
    val sourceMessageId: String? = null,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long = createdAt,
)
