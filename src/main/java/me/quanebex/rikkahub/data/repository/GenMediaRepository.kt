package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.GenMediaDAO

/**
 * The repository for the image-generation gallery.
 */
class GenMediaRepository(
    private val genMediaDAO: GenMediaDAO,
) {
    /** Removes the gallery's record [id]; the file stays for the caller to delete. */
    suspend fun deleteMedia(id: Int) = genMediaDAO.deleteMedia(id)
}
