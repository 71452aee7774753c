/*
 * Reads, deletes and upserts the character_status rows of one assistant in one conversation,
 * matched on both ids, which the table's two-column index covers.
 */
package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import me.quanebex.rikkahub.data.db.entity.CharacterStatusEntity

@Dao
interface CharacterStatusDAO {
    /**
     * Rows of every branch come back, in no fixed order.
     */
    @Query("SELECT * FROM character_status WHERE assistant_id = :assistantId AND conversation_id = :conversationId")
    suspend fun listByConversation(assistantId: String, conversationId: String): List<CharacterStatusEntity>

    @Query("DELETE FROM character_status WHERE assistant_id = :assistantId AND conversation_id = :conversationId")
    suspend fun deleteByConversation(assistantId: String, conversationId: String)

    @Upsert
    suspend fun upsertAll(statuses: List<CharacterStatusEntity>)
}
