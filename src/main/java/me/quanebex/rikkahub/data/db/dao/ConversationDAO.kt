package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.toConversation
import me.quanebex.rikkahub.data.repository.toEntity
import kotlin.uuid.Uuid

/**
 * Conversation rows; their message nodes are kept by [MessageNodeDAO].
 */
@Dao
interface ConversationDAO {
    @Query("SELECT * FROM conversationentity ORDER BY is_pinned DESC, update_at DESC")
    fun getAll(): Flow<List<ConversationEntity>>

    @Query("SELECT * FROM conversationentity WHERE assistant_id = :assistantId ORDER BY is_pinned DESC, update_at DESC LIMIT :limit")
    fun getRecentConversationsOfAssistant(assistantId: String, limit: Int): Flow<List<ConversationEntity>>

    @Query("SELECT * FROM conversationentity WHERE id = :id LIMIT 1")
    suspend fun getConversationById(id: String): ConversationEntity?

    @Insert
    suspend fun insert(conversation: ConversationEntity)

    @Upsert
    suspend fun upsert(conversation: ConversationEntity)

    @Delete
    suspend fun delete(conversation: ConversationEntity)

    /**
     * Rewrites the stored conversation [id] through [transform], in one transaction; its message
     * nodes (rows of their own) stay as they are. Nothing happens when it is not stored.
     */
    @Transaction
    suspend fun updateConversation(id: Uuid, transform: (Conversation) -> Conversation) {
        val entity = getConversationById(id.toString()) ?: return
        upsert(transform(entity.toConversation(emptyList())).toEntity())
    }
}
