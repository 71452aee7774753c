/*
 * Holds the Room database and a single insert adapter, which the constructor creates with argument
 * 11.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class ManagedFileDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfManagedFileEntity;
    public final RoomDatabase __db;

    public ManagedFileDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfManagedFileEntity = new WorkTagDao_Impl$1(11);
    }
}
