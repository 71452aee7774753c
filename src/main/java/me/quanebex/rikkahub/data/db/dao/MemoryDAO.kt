package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * Assistant memories. No code in the build queries them yet.
 */
@Dao
interface MemoryDAO
