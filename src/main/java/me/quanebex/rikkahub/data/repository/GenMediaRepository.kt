package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.GenMediaDAO

/**
 * The repository for the image-generation gallery. Only the DI module constructs it so far; no code in the build calls
 * it yet.
 */
class GenMediaRepository(
    private val genMediaDAO: GenMediaDAO,
)
