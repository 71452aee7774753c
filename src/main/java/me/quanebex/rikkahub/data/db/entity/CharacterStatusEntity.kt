package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The state of the character an assistant tracks in one conversation. [emotionTags] is a JSON
 * array of tags.
 */
@Entity(tableName = "character_status", indices = [Index("assistant_id", "conversation_id")])
data class CharacterStatusEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("assistant_id") val assistantId: String,
    @ColumnInfo("branch_path") val branchPath: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("character_name") val characterName: String,
    @ColumnInfo("character_description") val characterDescription: String,
    @ColumnInfo("character_age") val characterAge: String,
    @ColumnInfo("clothing_description") val clothingDescription: String,
    @ColumnInfo("pregnancy_status") val pregnancyStatus: String,
    @ColumnInfo("emotion_tags") val emotionTags: String,
    @ColumnInfo("updated_at") val updatedAt: Long,
)
