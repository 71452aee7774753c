package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity

@Dao
interface UserPreferenceMemoryDAO {
    /** Active preferences of one conversation, strongest first, then most confident, then newest. */
    @Query(
        "SELECT * FROM user_preference_memory WHERE conversation_id = :conversationId AND is_active = 1 AND status = 'active' ORDER BY strength DESC, confidence DESC, updated_at DESC"
    )
    suspend fun listActiveByConversationId(conversationId: String): List<UserPreferenceMemoryEntity>

    /** Every preference of one conversation, whatever its status, newest updated first. */
    @Query("SELECT * FROM user_preference_memory WHERE conversation_id = :conversationId ORDER BY updated_at DESC")
    suspend fun listByConversationId(conversationId: String): List<UserPreferenceMemoryEntity>

    @Upsert
    suspend fun upsertAll(entries: List<UserPreferenceMemoryEntity>)

    @Query("DELETE FROM user_preference_memory WHERE conversation_id = :conversationId")
    suspend fun deleteAllByConversationId(conversationId: String)

    @Query("UPDATE user_preference_memory SET status = :status, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, updatedAt: Long)

    /** Hides the row from the active lists without deleting it. */
    @Query("UPDATE user_preference_memory SET is_active = 0 WHERE id = :id")
    suspend fun deactivate(id: String)

    /**
     * The active (not deactivated) preferences of every conversation, whatever their status,
     * newest updated first.
     */
    @Query("SELECT * FROM user_preference_memory WHERE is_active = 1 ORDER BY updated_at DESC")
    fun observeActive(): Flow<List<UserPreferenceMemoryEntity>>
}
