/*
 * Holds the Room database and a single insert adapter, which the constructor creates with argument
 * 15.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class RelationshipFactDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfRelationshipFactEntity;
    public final RoomDatabase __db;

    public RelationshipFactDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfRelationshipFactEntity = new WorkTagDao_Impl$1(15);
    }
}
