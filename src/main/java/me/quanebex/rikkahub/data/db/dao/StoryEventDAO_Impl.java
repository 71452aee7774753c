/*
 * Keeps the RoomDatabase passed to the constructor together with an insert adapter, built once as
 * WorkTagDao_Impl$1 with argument 17.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class StoryEventDAO_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfStoryEventEntity;

    public StoryEventDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfStoryEventEntity = new WorkTagDao_Impl$1(17);
    }
}
