package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One event of a conversation's story-memory timeline. [charactersInvolved] is a JSON array of
 * names. The embedding columns are null until the event has been embedded; [embeddingBlob] is the
 * vector in the form the vector-search extension scans.
 */
@Entity(tableName = "story_event", indices = [Index("conversation_id", "status", "created_at")])
data class StoryEventEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String,
    @ColumnInfo("message_node_id") val messageNodeId: String?,
    @ColumnInfo("source_message_id") val sourceMessageId: String?,
    val status: String,
    val title: String,
    val summary: String,
    @ColumnInfo("characters_involved") val charactersInvolved: String,
    @ColumnInfo("location_label") val locationLabel: String,
    val importance: Int,
    @ColumnInfo("event_type") val eventType: String,
    @ColumnInfo("embedding_blob") val embeddingBlob: ByteArray?,
    @ColumnInfo("embedding_json") val embeddingJson: String?,
    @ColumnInfo("embedding_model_id") val embeddingModelId: String?,
    @ColumnInfo("embedding_dimension") val embeddingDimension: Int?,
    @ColumnInfo("created_at") val createdAt: Long,
    @ColumnInfo("updated_at") val updatedAt: Long,
    @ColumnInfo("story_start_time") val storyStartTime: String,
)
