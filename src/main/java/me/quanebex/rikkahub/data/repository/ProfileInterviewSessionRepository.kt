/*
 * Wraps the profile interview session DAO and passes upserts and id lookups to it unchanged, so
 * any validation or handling of a missing id happens in the DAO.
 */
package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO
import me.quanebex.rikkahub.data.db.entity.ProfileInterviewSessionEntity

class ProfileInterviewSessionRepository(
    private val profileInterviewSessionDAO: ProfileInterviewSessionDAO
) {
    suspend fun upsert(session: ProfileInterviewSessionEntity) = profileInterviewSessionDAO.upsert(session)

    suspend fun getById(id: String) = profileInterviewSessionDAO.getById(id)
}
