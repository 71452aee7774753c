package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity

@Dao
interface RelationshipFactDAO {
    /** The current facts of one conversation with the given status, newest updated first. */
    @Query(
        """
        SELECT * FROM relationship_fact
        WHERE conversation_id = :conversationId AND is_current = 1 AND status = :status
        ORDER BY updated_at DESC
        """
    )
    suspend fun listCurrentByConversationId(conversationId: String, status: String = "active"): List<RelationshipFactEntity>

    /** Ends the listed facts: they stop being current and are valid up to [updatedAt]. */
    @Query("UPDATE relationship_fact SET is_current = 0, valid_to = :updatedAt, updated_at = :updatedAt WHERE id IN (:ids)")
    suspend fun closeFactsById(ids: List<String>, updatedAt: Long)

    @Upsert
    suspend fun upsertAll(facts: List<RelationshipFactEntity>)

    @Query("DELETE FROM relationship_fact WHERE conversation_id = :conversationId")
    suspend fun deleteAllByConversationId(conversationId: String)

    /** The current facts of every conversation with the given status, newest updated first. */
    @Query("SELECT * FROM relationship_fact WHERE is_current = 1 AND status = :status ORDER BY updated_at DESC")
    fun observeCurrentByStatus(status: String): Flow<List<RelationshipFactEntity>>

    /** The facts of every conversation with the given status, current or not, newest updated first. */
    @Query("SELECT * FROM relationship_fact WHERE status = :status ORDER BY updated_at DESC")
    fun observeByStatus(status: String): Flow<List<RelationshipFactEntity>>

    @Query("UPDATE relationship_fact SET status = :status, updated_at = :updatedAt WHERE id IN (:ids)")
    suspend fun updateStatus(ids: List<String>, status: String, updatedAt: Long)
}
