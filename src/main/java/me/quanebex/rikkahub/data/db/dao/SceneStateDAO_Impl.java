/*
 * Holds the Room database and a single insert adapter, which the constructor creates with argument
 * 16.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class SceneStateDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfSceneStateEntity;
    public final RoomDatabase __db;

    public SceneStateDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfSceneStateEntity = new WorkTagDao_Impl$1(16);
    }
}
