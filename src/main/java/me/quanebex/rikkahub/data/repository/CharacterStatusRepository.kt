package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.CharacterStatusDAO
import me.quanebex.rikkahub.data.db.entity.CharacterStatusEntity

class CharacterStatusRepository(
    private val characterStatusDAO: CharacterStatusDAO,
) {
    /** Forgets the tracked character of the assistant in the conversation. */
    suspend fun clear(assistantId: String, conversationId: String) {
        characterStatusDAO.deleteByConversation(assistantId, conversationId)
    }

    /**
     * Makes [statuses] the tracked characters of the assistant in the conversation. Returns false,
     * writing nothing, when they equal the stored ones apart from their update time.
     */
    suspend fun replaceTrackedCharacter(
        assistantId: String,
        conversationId: String,
        statuses: List<CharacterStatusEntity>,
    ): Boolean {
        val stored = characterStatusDAO.listByConversation(assistantId, conversationId)
        if (stored.map { it.copy(updatedAt = 0) }.toSet() == statuses.map { it.copy(updatedAt = 0) }.toSet()) {
            return false
        }
        characterStatusDAO.deleteByConversation(assistantId, conversationId)
        characterStatusDAO.upsertAll(statuses)
        return true
    }
}
