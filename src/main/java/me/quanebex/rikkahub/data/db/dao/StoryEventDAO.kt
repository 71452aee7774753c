package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Upsert
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity

@Dao
interface StoryEventDAO {
    /** The events of one conversation with the given status, newest created first. */
    @Query(
        """
        SELECT * FROM story_event
        WHERE conversation_id = :conversationId AND status = :status
        ORDER BY created_at DESC
        """
    )
    suspend fun listByConversationId(conversationId: String, status: String = "active"): List<StoryEventEntity>

    /** The events among [ids] that have the given status; unknown ids are skipped. */
    @Query("SELECT * FROM story_event WHERE id IN (:ids) AND status = :status")
    suspend fun listByIds(ids: List<String>, status: String = "active"): List<StoryEventEntity>

    /** Runs a vector-search query whose result columns are id and score. */
    @RawQuery
    suspend fun runVectorSearch(query: SupportSQLiteQuery): List<StoryEventVectorHit>

    /**
     * Sets the conversation's current story time and location; a null value keeps the stored
     * one.
     */
    @Query(
        "UPDATE conversationentity SET current_story_time = COALESCE(:storyTime, current_story_time), " +
            "current_location = COALESCE(:storyLocation, current_location), update_at = :updatedAt " +
            "WHERE id = :conversationId"
    )
    suspend fun updateStoryTimeAndLocation(
        storyTime: String?,
        storyLocation: String?,
        updatedAt: Long,
        conversationId: String,
    )

    @Upsert
    suspend fun upsertAll(events: List<StoryEventEntity>)

    @Query("DELETE FROM story_event WHERE conversation_id = :conversationId")
    suspend fun deleteAllByConversationId(conversationId: String)

    /** The events of every conversation with the given status, newest created first. */
    @Query("SELECT * FROM story_event WHERE status = :status ORDER BY created_at DESC")
    fun observeByStatus(status: String): Flow<List<StoryEventEntity>>

    @Query("UPDATE story_event SET status = :status, updated_at = :updatedAt WHERE id IN (:ids)")
    suspend fun updateStatus(ids: List<String>, status: String, updatedAt: Long)

    /** Sets one event's story time and place. */
    @Query(
        "UPDATE story_event SET story_start_time = :storyStartTime, location_label = :locationLabel, " +
            "updated_at = :updatedAt WHERE id = :id"
    )
    suspend fun updateTimeAndLocation(id: String, storyStartTime: String, locationLabel: String, updatedAt: Long)
}
