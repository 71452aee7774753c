/*
 * Keeps the RoomDatabase passed to the constructor together with an insert adapter, built once as
 * WorkTagDao_Impl$1 with argument 18.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class UserPreferenceMemoryDAO_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfUserPreferenceMemoryEntity;

    public UserPreferenceMemoryDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfUserPreferenceMemoryEntity = new WorkTagDao_Impl$1(18);
    }
}
