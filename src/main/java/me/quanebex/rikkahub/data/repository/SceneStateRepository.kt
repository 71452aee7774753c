package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.SceneStateDAO
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity

class SceneStateRepository(
    private val sceneStateDAO: SceneStateDAO,
) {
    /**
     * Returns what the DAO lists for the conversation; no filtering or ordering is added here.
     */
    suspend fun listByConversationId(conversationId: String): List<SceneStateEntity> {
        return sceneStateDAO.listByConversationId(conversationId)
    }
}
