/*
 * Stores and fetches profile interview sessions by id: upsert inserts a new session or overwrites
 * the row with the same id, and getById reads it back.
 */
package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import me.quanebex.rikkahub.data.db.entity.ProfileInterviewSessionEntity

@Dao
interface ProfileInterviewSessionDAO {
    @Upsert
    suspend fun upsert(session: ProfileInterviewSessionEntity)

    /** Null when no session has this id. */
    @Query("SELECT * FROM profile_interview_session WHERE id = :id")
    suspend fun getById(id: String): ProfileInterviewSessionEntity?
}
