/*
 * Forwards story-event storage to the DAO and adds a nearest-neighbour search over each event's
 * embedding blob, which runVectorSearch runs as raw SQL. Writes that change times or status stamp
 * the current time themselves. The status flows split events into reviewed and pending across all
 * conversations.
 */
package me.quanebex.rikkahub.data.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.Flow

import me.quanebex.rikkahub.data.db.dao.StoryEventVectorHit
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity

class StoryEventRepository(
    private val storyEventDAO: StoryEventDAO,
) {
    suspend fun listByConversationId(conversationId: String): List<StoryEventEntity> {
        return storyEventDAO.listByConversationId(conversationId)
    }

    suspend fun upsertAll(events: List<StoryEventEntity>) {
        storyEventDAO.upsertAll(events)
    }

    suspend fun deleteAllByConversationId(conversationId: String) {
        storyEventDAO.deleteAllByConversationId(conversationId)
    }

    suspend fun listByIds(ids: List<String>): List<StoryEventEntity> {
        // An empty id list returns an empty list without a DAO call.
        return if (ids.isEmpty()) emptyList() else storyEventDAO.listByIds(ids)
    }

    /**
     * The scan asks for as many neighbours as story_event has rows, and at least 1 so an empty
     * table still gives a valid count. Every stored vector is therefore scored before the
     * conversation filter runs; a smaller count could drop this conversation's rows. Rows are then
     * sorted by ascending distance, closest first, and cut to 36. Example: a table of 500 rows
     * with 10 embedded rows in this conversation gives all 10 hits.
     */
    suspend fun runVectorSearch(conversationId: String, embeddingBlob: ByteArray): List<StoryEventVectorHit> {
        // Bind args: query vector, conversation id, number of results to return
        return storyEventDAO.runVectorSearch(
            SimpleSQLiteQuery(
                "SELECT story_event.id AS id, v.distance AS score\n" +
                    "FROM vector_quantize_scan('story_event', 'embedding_blob', ?, " +
                    "(SELECT MAX(COUNT(*), 1) FROM story_event)) AS v\n" +
                    "JOIN story_event ON story_event.rowid = v.rowid\n" +
                    "WHERE story_event.conversation_id = ? AND story_event.embedding_blob IS NOT NULL\n" +
                    "ORDER BY v.distance ASC\n" +
                    "LIMIT ?",
                arrayOf(embeddingBlob, conversationId, 36),
            ),
        )
    }

    /**
     * Takes a conversation id, not an event id, so the DAO query decides which of that
     * conversation's events change.
     */
    suspend fun updateStoryTimeAndLocation(
        conversationId: String,
        storyTime: String?,
        storyLocation: String?,
    ) {
        storyEventDAO.updateStoryTimeAndLocation(
            storyTime = storyTime,
            storyLocation = storyLocation,
            updatedAt = System.currentTimeMillis(),
            conversationId = conversationId,
        )
    }

    /** The reviewed ("active") events of every conversation. */
    fun observeAll(): Flow<List<StoryEventEntity>> = storyEventDAO.observeByStatus("active")

    /** The events still to review ("pending") of every conversation. */
    fun observePending(): Flow<List<StoryEventEntity>> = storyEventDAO.observeByStatus("pending")

    /** Sets the status of the listed events, stamped with the current time. */
    suspend fun updateStatus(ids: List<String>, status: String) {
        if (ids.isNotEmpty()) storyEventDAO.updateStatus(ids, status, System.currentTimeMillis())
    }

    /** Sets the story time and place of the event [id], stamped with the current time. */
    suspend fun updateEventTimeAndLocation(id: String, storyStartTime: String, locationLabel: String) {
        storyEventDAO.updateTimeAndLocation(id, storyStartTime, locationLabel, System.currentTimeMillis())
    }
}
