package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * Favorites. No code in the build queries them yet.
 */
@Dao
interface FavoriteDAO
