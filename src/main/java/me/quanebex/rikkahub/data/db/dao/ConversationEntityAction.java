/*
 * Wraps one conversation entity write as a function over an SQLite connection: invoke receives the
 * connection, routes the entity to the DAO's delete, insert or update adapter by the stored
 * operation code, and returns Unit.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.quanebex.rikkahub.data.db.entity.ConversationEntity;

public final class ConversationEntityAction implements Function1 {
    // 0 deletes, 1 inserts, any other value updates the entity.
    public final int operation;
    public final ConversationDAO_Impl dao;
    public final ConversationEntity entity;

    public ConversationEntityAction(final ConversationDAO_Impl conversationDAO_Impl, final ConversationEntity conversationEntity, final int id) {
        this.operation = id;
        this.dao = conversationDAO_Impl;
        this.entity = conversationEntity;
    }

    @Override
    public final Object invoke(final Object p1) {
        final int operation = this.operation;
        final Unit unit = Unit.INSTANCE;
        final ConversationEntity entity = this.entity;
        final ConversationDAO_Impl dao = this.dao;
        // The argument must be an SQLiteConnection, and anything else fails this cast with
        // ClassCastException.
        final SQLiteConnection connection = (SQLiteConnection)p1;
        // Arrow cases never fall through, so listing default before case 1 does not change the
        // dispatch, and 1 still inserts.
        switch (operation) {
            case 0 -> {
                dao.__deleteAdapterOfConversationEntity.handle(connection, entity);
            }
            default -> {
                dao.__updateAdapterOfConversationEntity.handle(connection, entity);
            }
            case 1 -> {
                dao.__insertAdapterOfConversationEntity.insert(connection, entity);
            }
        }
        return unit;
    }
}
