package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.flow.Flow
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

    /** Writes [state] in place of the stored row with its id. */
    suspend fun replace(state: SceneStateEntity) {
        sceneStateDAO.replace(state)
    }

    suspend fun deleteByIds(ids: List<String>) {
        if (ids.isNotEmpty()) sceneStateDAO.deleteByIds(ids)
    }

    suspend fun deleteAllByConversationId(conversationId: String) {
        sceneStateDAO.deleteAllByConversationId(conversationId)
    }

    /** The reviewed ("active") scene states of every conversation. */
    fun observeAll(): Flow<List<SceneStateEntity>> = sceneStateDAO.observeByStatus("active")

    /** The scene states still to review ("pending") of every conversation. */
    fun observePending(): Flow<List<SceneStateEntity>> = sceneStateDAO.observeByStatus("pending")

    /** Sets the status of the listed scene states, stamped with the current time. */
    suspend fun updateStatus(ids: List<String>, status: String) {
        if (ids.isNotEmpty()) sceneStateDAO.updateStatus(ids, status, System.currentTimeMillis())
    }
}
