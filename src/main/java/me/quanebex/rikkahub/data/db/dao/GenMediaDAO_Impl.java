/*
 * Holds the Room database and a single insert adapter, which the constructor creates with argument
 * 10.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class GenMediaDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfGenMediaEntity;
    public final RoomDatabase __db;

    public GenMediaDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfGenMediaEntity = new WorkTagDao_Impl$1(10);
    }
}
