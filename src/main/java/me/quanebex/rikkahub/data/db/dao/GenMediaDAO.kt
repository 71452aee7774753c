package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * The image-generation gallery. No code in the build queries it yet; its paged list needs room-paging.
 */
@Dao
interface GenMediaDAO
