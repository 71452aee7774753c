package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity

class RelationshipFactRepository(
    private val relationshipFactDAO: RelationshipFactDAO,
) {
    suspend fun listCurrentByConversationId(conversationId: String): List<RelationshipFactEntity> {
        return relationshipFactDAO.listCurrentByConversationId(conversationId)
    }

    /**
     * Closes the listed facts first, then upserts. An empty list skips its DAO call, so an empty
     * plan touches nothing.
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
}
