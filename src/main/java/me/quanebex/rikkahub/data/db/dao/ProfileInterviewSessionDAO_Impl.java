/*
 * Holds the Room database and a single insert adapter, which the constructor creates with argument
 * 14 when the DAO is built.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class ProfileInterviewSessionDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfProfileInterviewSessionEntity;
    public final RoomDatabase __db;

    public ProfileInterviewSessionDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfProfileInterviewSessionEntity = new WorkTagDao_Impl$1(14);
    }
}
