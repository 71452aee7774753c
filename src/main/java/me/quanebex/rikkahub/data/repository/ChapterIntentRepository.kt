package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity

class ChapterIntentRepository(
    private val chapterIntentDAO: ChapterIntentDAO
) {
    suspend fun listByConversationId(conversationId: String): List<ChapterIntentEntity> {
        return chapterIntentDAO.listByConversationId(conversationId)
    }

    /** The current intent of the branch [branchPath] (its JSON text), or null. */
    suspend fun getCurrentEntity(conversationId: String, branchPath: String): ChapterIntentEntity? {
        return chapterIntentDAO.getCurrent(conversationId, branchPath)
    }

    suspend fun deleteAllByConversationId(conversationId: String) {
        chapterIntentDAO.deleteAllByConversationId(conversationId)
    }

    /** The intents of every conversation. */
    fun observeAll(): Flow<List<ChapterIntentEntity>> = chapterIntentDAO.observeAll()

    /** The newest current intent of the conversation as it changes (null while there is none). */
    fun observeCurrent(conversationId: String): Flow<ChapterIntentEntity?> = chapterIntentDAO.observeCurrent(conversationId)

    /**
     * Leaves one intent per conversation and branch path. Writing before pruning means a failed
     * upsert leaves older intents untouched.
     */
    suspend fun upsertCurrent(entity: ChapterIntentEntity) {
        chapterIntentDAO.upsert(entity)
        // Drop every other intent of the same conversation branch so only this one stays current
        chapterIntentDAO.deleteByConversationIdAndBranchPathExcept(
            conversationId = entity.conversationId,
            branchPath = entity.branchPath,
            keepId = entity.id
        )
    }
}
