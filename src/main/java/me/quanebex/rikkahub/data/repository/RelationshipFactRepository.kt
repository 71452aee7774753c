/*
 * Forwards relationship-fact reads and writes to the DAO: the current facts of one conversation, a
 * merge plan, deletion, and status-based watching and review across all conversations.
 * applyMergePlan makes up to two DAO calls in a fixed order, and updateStatus adds the current
 * time.
 */
package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity

class RelationshipFactRepository(
    private val relationshipFactDAO: RelationshipFactDAO,
) {
    suspend fun listCurrentByConversationId(conversationId: String): List<RelationshipFactEntity> {
        return relationshipFactDAO.listCurrentByConversationId(conversationId)
    }

    /**
     * Closes the listed facts first, stamped with updatedAt, then writes the upserts. If an id is
     * in both lists, the upsert runs last, so its values are the ones that remain. An empty list
     * skips its DAO call.
     */
    suspend fun applyMergePlan(
        closeFactIds: List<String>,
        upserts: List<RelationshipFactEntity>,
        updatedAt: Long,
    ) {
        if (closeFactIds.isNotEmpty()) {
            relationshipFactDAO.closeFactsById(closeFactIds, updatedAt)
        }
        if (upserts.isNotEmpty()) {
            relationshipFactDAO.upsertAll(upserts)
        }
    }

    suspend fun deleteAllByConversationId(conversationId: String) {
        relationshipFactDAO.deleteAllByConversationId(conversationId)
    }

    /** The current, reviewed ("active") facts of every conversation. */
    fun observeAll(): Flow<List<RelationshipFactEntity>> = relationshipFactDAO.observeCurrentByStatus("active")

    /** The facts still to review ("pending") of every conversation. */
    fun observePending(): Flow<List<RelationshipFactEntity>> = relationshipFactDAO.observeByStatus("pending")

    /** Sets the status of the listed facts, stamped with the current time. */
    suspend fun updateStatus(ids: List<String>, status: String) {
        if (ids.isNotEmpty()) relationshipFactDAO.updateStatus(ids, status, System.currentTimeMillis())
    }
}
