package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import me.quanebex.rikkahub.data.db.entity.MessageNodeEntity

/**
 * Message-node rows of a conversation's message tree, in the order of their node index.
 */
@Dao
interface MessageNodeDAO {
    @Query("SELECT * FROM message_node WHERE conversation_id = :conversationId ORDER BY node_index ASC")
    suspend fun getNodesOfConversation(conversationId: String): List<MessageNodeEntity>

    @Insert
    suspend fun insertAll(nodes: List<MessageNodeEntity>)

    @Query("DELETE FROM message_node WHERE conversation_id = :conversationId")
    suspend fun deleteByConversation(conversationId: String)
}
