package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity

@Dao
interface ChapterIntentDAO {
    /** Every intent of the conversation, across branches, newest updated first. */
    @Query("SELECT * FROM chapter_intent WHERE conversation_id = :conversationId ORDER BY updated_at DESC")
    suspend fun listByConversationId(conversationId: String): List<ChapterIntentEntity>

    @Upsert
    suspend fun upsert(entity: ChapterIntentEntity)

    /** Deletes the other intents of one conversation branch, keeping the row [keepId]. */
    @Query(
        "DELETE FROM chapter_intent WHERE conversation_id = :conversationId AND branch_path = :branchPath AND id != :keepId"
    )
    suspend fun deleteByConversationIdAndBranchPathExcept(conversationId: String, branchPath: String, keepId: String)

    /** The newest current intent of one conversation branch, or null. */
    @Query(
        "SELECT * FROM chapter_intent WHERE conversation_id = :conversationId AND branch_path = :branchPath AND is_current = 1 ORDER BY updated_at DESC LIMIT 1"
    )
    suspend fun getCurrent(conversationId: String, branchPath: String): ChapterIntentEntity?

    @Query("DELETE FROM chapter_intent WHERE conversation_id = :conversationId")
    suspend fun deleteAllByConversationId(conversationId: String)

    /** The intents of every conversation, newest updated first. */
    @Query("SELECT * FROM chapter_intent ORDER BY updated_at DESC")
    fun observeAll(): Flow<List<ChapterIntentEntity>>

    /** The newest current intent of the conversation, on any branch, as it changes. */
    @Query(
        "SELECT * FROM chapter_intent WHERE conversation_id = :conversationId AND is_current = 1 ORDER BY updated_at DESC LIMIT 1"
    )
    fun observeCurrent(conversationId: String): Flow<ChapterIntentEntity?>
}
