package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.FavoriteDAO

/**
 * The repository for favorites. Only the DI module constructs it so far; no code in the build calls
 * it yet.
 */
class FavoriteRepository(
    private val favoriteDAO: FavoriteDAO,
)
