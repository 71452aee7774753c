/*
 * Runs a raw Room query and maps its result according to variant: media rows read by column name,
 * one integer count, or six-column conversation rows read by position. Each row-reading branch
 * takes a connection, prepares the query's SQL, applies the query's binding function and steps
 * through every row into a new ArrayList. It closes the statement in a finally block so that an
 * exception while reading does not leak it. The count branch instead takes a statement that is
 * already prepared.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.ChannelKt;

import me.quanebex.rikkahub.data.db.entity.GenMediaEntity;
import me.quanebex.rikkahub.data.repository.LightConversationEntity;

public final class RoomRawQueryAction implements Function1 {
    // 0 reads media rows, 1 reads a single count, any other value reads light conversation rows.
    public final int variant;
    /**
     * Supplies both the SQL text and the binding function that fills its placeholders before the
     * first step.
     */
    public final RoomRawQuery query;

    public RoomRawQueryAction(final RoomRawQuery roomRawQuery, final int id) {
        this.variant = id;
        this.query = roomRawQuery;
    }

    @Override
    public final Object invoke(final Object p1) {
        final int variant = this.variant;
        final RoomRawQuery query = this.query;
        switch (variant) {
            case 0 -> {
                final SQLiteConnection connection = (SQLiteConnection)p1;
                final SQLiteStatement statement = connection.prepare(query.sql);
                query.bindingFunction.invoke(statement);
                try {
                    // Column positions are looked up by name once, before the loop, so the query
                    // may select these columns in any order or alongside others.
                    final int idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id");
                    final int pathColumn = ChannelKt.getColumnIndexOrThrow(statement, "path");
                    final int modelIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "model_id");
                    final int promptColumn = ChannelKt.getColumnIndexOrThrow(statement, "prompt");
                    final int createAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "create_at");
                    final int typeColumn = ChannelKt.getColumnIndexOrThrow(statement, "type");
                    final int sourcePathsColumn = ChannelKt.getColumnIndexOrThrow(statement, "source_paths");
                    final ArrayList<GenMediaEntity> list = new ArrayList<GenMediaEntity>();
                    while (statement.step()) {
                        // The id is read as a long and narrowed to int, which keeps only its low
                        // 32 bits. For example, 4294967297 becomes 1.
                        final int id = (int)statement.getLong(idColumn);
                        final String path = statement.getText(pathColumn);
                        final String modelId = statement.getText(modelIdColumn);
                        final String prompt = statement.getText(promptColumn);
                        final long createAt = statement.getLong(createAtColumn);
                        final String type = statement.getText(typeColumn);
                        String sourcePaths;
                        // source_paths is the only column tested for NULL, so a missing value
                        // reaches GenMediaEntity as null.
                        if (statement.isNull(sourcePathsColumn)) {
                            sourcePaths = null;
                        }
                        else {
                            sourcePaths = statement.getText(sourcePathsColumn);
                        }
                        list.add(new GenMediaEntity(id, path, modelId, prompt, createAt, type, sourcePaths));
                    }
                    return list;
                }
                finally {
                    statement.close();
                }
            }
            case 1 -> {
                // This branch receives a prepared statement rather than a connection, and it
                // neither prepares nor closes it.
                final SQLiteStatement statement = (SQLiteStatement)p1;
                query.bindingFunction.invoke(statement);
                int n;
                // Only the first row's first column is read. If the query yields no row, the
                // result is 0 rather than an error.
                if (statement.step()) {
                    n = statement.getInt(0);
                }
                else {
                    n = 0;
                }
                // The int is boxed to an Integer here because invoke returns Object.
                return n;
            }
            case 2 -> {
                // Same row mapping as the default branch. Both read by position, so the query must
                // select its six columns in this order.
                final SQLiteConnection connection = (SQLiteConnection)p1;
                final SQLiteStatement statement = connection.prepare(query.sql);
                query.bindingFunction.invoke(statement);
                try {
                    final ArrayList<LightConversationEntity> list = new ArrayList<LightConversationEntity>();
                    while (statement.step()) {
                        final String firstText = statement.getText(0);
                        final String secondText = statement.getText(1);
                        final String thirdText = statement.getText(2);
                        // Column 3 holds an integer flag: 0 gives false and any other value, such
                        // as 1 or -1, gives true.
                        final boolean flag = (int)statement.getLong(3) != 0;
                        final long firstLong = statement.getLong(4);
                        final long secondLong = statement.getLong(5);
                        list.add(new LightConversationEntity(firstText, secondText, thirdText, flag, firstLong, secondLong));
                    }
                    return list;
                }
                finally {
                    statement.close();
                }
            }
            default -> {
                // Reached for any variant other than 0, 1 or 2, including negative values.
                final SQLiteConnection connection = (SQLiteConnection)p1;
                final SQLiteStatement statement = connection.prepare(query.sql);
                query.bindingFunction.invoke(statement);
                try {
                    final ArrayList<LightConversationEntity> list = new ArrayList<LightConversationEntity>();
                    while (statement.step()) {
                        final String firstText = statement.getText(0);
                        final String secondText = statement.getText(1);
                        final String thirdText = statement.getText(2);
                        final boolean flag = (int)statement.getLong(3) != 0;
                        final long firstLong = statement.getLong(4);
                        final long secondLong = statement.getLong(5);
                        list.add(new LightConversationEntity(firstText, secondText, thirdText, flag, firstLong, secondLong));
                    }
                    return list;
                }
                finally {
                    statement.close();
                }
            }
        }
    }
}
