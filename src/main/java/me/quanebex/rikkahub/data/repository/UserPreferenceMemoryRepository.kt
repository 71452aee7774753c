/*
 * Forwards user-preference memory reads and writes for one conversation to the DAO, plus a flow of
 * the active preferences of all conversations. Status changes and deactivation are separate calls:
 * updateStatus stamps the current time, while deactivate passes only the id.
 */
package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity

class UserPreferenceMemoryRepository(
    private val userPreferenceMemoryDAO: UserPreferenceMemoryDAO,
) {
    suspend fun listActiveByConversationId(conversationId: String): List<UserPreferenceMemoryEntity> {
        return userPreferenceMemoryDAO.listActiveByConversationId(conversationId)
    }

    /** Every preference of the conversation, candidates and inactive ones included. */
    suspend fun listByConversationId(conversationId: String): List<UserPreferenceMemoryEntity> {
        return userPreferenceMemoryDAO.listByConversationId(conversationId)
    }

    suspend fun deleteAllByConversationId(conversationId: String) {
        userPreferenceMemoryDAO.deleteAllByConversationId(conversationId)
    }

    suspend fun upsertAll(entries: List<UserPreferenceMemoryEntity>) {
        userPreferenceMemoryDAO.upsertAll(entries)
    }

    /**
     * Changes one preference per call. Unlike the list-based updateStatus methods in the other
     * repositories, it takes no list and has no empty check.
     */
    suspend fun updateStatus(id: String, status: String) {
        userPreferenceMemoryDAO.updateStatus(id, status, System.currentTimeMillis())
    }

    /**
     * Sends no timestamp; whatever the DAO records for this change is set there.
     */
    suspend fun deactivate(id: String) {
        userPreferenceMemoryDAO.deactivate(id)
    }

    /** The active (not deactivated) preferences of every conversation, candidates included. */
    fun observeAll(): Flow<List<UserPreferenceMemoryEntity>> = userPreferenceMemoryDAO.observeActive()
}
