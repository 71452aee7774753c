package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * Managed files. No code in the build queries them yet.
 */
@Dao
interface ManagedFileDAO
