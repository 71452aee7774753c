package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One node of a conversation's message tree: [messages] holds the node's alternative messages as a
 * JSON array, [selectIndex] the one shown, and [nodeIndex] the node's place in the conversation.
 */
@Entity(tableName = "message_node", indices = [Index("conversation_id")])
data class MessageNodeEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("node_index") val nodeIndex: Int,
    val messages: String,
    @ColumnInfo("select_index") val selectIndex: Int,
)
