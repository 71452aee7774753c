/*
 * Converts conversations between the model and Room rows. Reading takes the conversation row,
 * turns each of its message_node rows back into a MessageNode by decoding the JSON list of
 * messages, and attaches those nodes to the conversation that toConversation builds. Writing goes
 * the other way: toEntity makes the conversation row, and nodeEntities makes one row per node,
 * numbered by its place in the list. Every write runs inside database.withTransaction, so Room
 * rolls back all of its steps if any one of them throws.
 */
package me.quanebex.rikkahub.data.repository

import android.content.Context
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO
import me.quanebex.rikkahub.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.data.db.entity.MessageNodeEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.utils.JsonInstant
import java.time.Instant
import kotlin.uuid.Uuid

/**
 * Conversations with their message nodes: a conversation row, and one message_node row a node,
 * written together in one transaction.
 */
class ConversationRepository(
    private val context: Context,
    private val conversationDAO: ConversationDAO,
    private val messageNodeDAO: MessageNodeDAO,
    private val database: AppDatabase,
) {
    /** The assistant's conversations, pinned first, then the latest; without their message nodes. */
    fun getRecentConversations(assistantId: Uuid, limit: Int = 100): Flow<List<Conversation>> =
        conversationDAO.getRecentConversationsOfAssistant(assistantId.toString(), limit)
            .map { rows -> rows.map { it.toConversation(emptyList()) } }

    suspend fun getConversationById(uuid: Uuid): Conversation? {
        // Returns null when no conversation row has this id; no node rows are read in that case.
        val entity = conversationDAO.getConversationById(uuid.toString()) ?: return null
        // Each row's messages column holds every alternative of the node as one JSON array, and
        // selectIndex is carried over unchanged. A malformed id or malformed JSON throws here
        // instead of skipping the row.
        val nodes = messageNodeDAO.getNodesOfConversation(entity.id).map { row ->
            MessageNode(
                id = Uuid.parse(row.id),
                messages = JsonInstant.decodeFromString<List<UIMessage>>(row.messages),
                selectIndex = row.selectIndex,
            )
        }
        // toConversation also decodes the row's other JSON columns (suggestions, injection and
        // lorebook ids, cards, story data).
        return entity.toConversation(nodes)
    }

    suspend fun insertConversation(conversation: Conversation) = database.withTransaction {
        // If inserting the nodes fails, this row is rolled back with them.
        conversationDAO.insert(conversation.toEntity())
        messageNodeDAO.insertAll(conversation.nodeEntities())
    }

    /** Replaces the stored conversation and all of its message nodes; stores it if it is new. */
    suspend fun updateConversation(conversation: Conversation) = database.withTransaction {
        conversationDAO.upsert(conversation.toEntity())
        // All of the old node rows are deleted before the new ones are written. Without this, a
        // node that was removed from the list would still be read back by getConversationById.
        messageNodeDAO.deleteByConversation(conversation.id.toString())
        messageNodeDAO.insertAll(conversation.nodeEntities())
    }

    suspend fun deleteConversation(conversation: Conversation) = database.withTransaction {
        // The node rows go first and the conversation row second; because both run in one
        // transaction, a failure leaves both in place.
        messageNodeDAO.deleteByConversation(conversation.id.toString())
        conversationDAO.delete(conversation.toEntity())
    }

    /**
     * nodeIndex is the node's position in messageNodes. For example, three nodes get 0, 1 and 2,
     * and every row takes this conversation's id as its conversationId.
     */
    private fun Conversation.nodeEntities() = messageNodes.mapIndexed { index, node ->
        MessageNodeEntity(
            id = node.id.toString(),
            conversationId = id.toString(),
            nodeIndex = index,
            messages = JsonInstant.encodeToString(node.messages),
            selectIndex = node.selectIndex,
        )
    }
}

/** The conversation row of [Conversation]; its message nodes are rows of their own. */
internal fun Conversation.toEntity() = ConversationEntity(
    id = id.toString(),
    assistantId = assistantId.toString(),
    title = title,
    nodes = "[]",
    createAt = createAt.toEpochMilli(),
    updateAt = updateAt.toEpochMilli(),
    suggestions = JsonInstant.encodeToString(chatSuggestions),
    isPinned = isPinned,
    customSystemPrompt = customSystemPrompt.orEmpty(),
    modeInjectionIds = JsonInstant.encodeToString(modeInjectionIds),
    lorebookIds = JsonInstant.encodeToString(lorebookIds),
    dynamicPromptStates = JsonInstant.encodeToString(dynamicPromptStates),
    characterCardsEnabled = characterCardsEnabled,
    characterCards = JsonInstant.encodeToString(characterCards),
    storyMemoryArchive = JsonInstant.encodeToString(storyMemoryArchive),
    storyContextSummaries = JsonInstant.encodeToString(storyContextSummaries),
    storyEpoch = storyEpoch,
    currentStoryTime = currentStoryTime,
    currentLocation = currentLocation,
)

/** The conversation of this row, with [nodes] as its message nodes. */
internal fun ConversationEntity.toConversation(nodes: List<MessageNode>) = Conversation(
    id = Uuid.parse(id),
    assistantId = Uuid.parse(assistantId),
    title = title,
    messageNodes = nodes,
    createAt = Instant.ofEpochMilli(createAt),
    updateAt = Instant.ofEpochMilli(updateAt),
    chatSuggestions = JsonInstant.decodeFromString(suggestions),
    isPinned = isPinned,
    customSystemPrompt = customSystemPrompt.ifEmpty { null },
    modeInjectionIds = JsonInstant.decodeFromString(modeInjectionIds),
    lorebookIds = JsonInstant.decodeFromString(lorebookIds),
    dynamicPromptStates = JsonInstant.decodeFromString(dynamicPromptStates),
    characterCardsEnabled = characterCardsEnabled,
    characterCards = JsonInstant.decodeFromString(characterCards),
    storyMemoryArchive = JsonInstant.decodeFromString(storyMemoryArchive),
    storyContextSummaries = JsonInstant.decodeFromString(storyContextSummaries),
    storyEpoch = storyEpoch,
    currentStoryTime = currentStoryTime,
    currentLocation = currentLocation,
)
