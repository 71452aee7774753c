/*
 * Keeps the Room database handle together with one insert adapter and two handle-style adapters,
 * which ConversationEntityAction picks from by operation code to write a conversation entity over
 * a connection.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkSpecDao_Impl$2;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class ConversationDAO_Impl {
    public final WorkTagDao_Impl$1 __insertAdapterOfConversationEntity;

    public final WorkSpecDao_Impl$2 __deleteAdapterOfConversationEntity;

    public final WorkSpecDao_Impl$2 __updateAdapterOfConversationEntity;
    public final RoomDatabase __db;

    /**
     * The delete and update adapters are the same class, told apart only by the integer passed
     * here, 1 and 2.
     */
    public ConversationDAO_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfConversationEntity = new WorkTagDao_Impl$1(8);
        this.__deleteAdapterOfConversationEntity = new WorkSpecDao_Impl$2(1);
        this.__updateAdapterOfConversationEntity = new WorkSpecDao_Impl$2(2);
    }
}
