/*
 * Runs a Room raw query on a SQLite connection and maps the result according to variant. Variant 0
 * builds StoryEventVectorHit rows from id and score, variant 1 builds MessageDayCount rows from
 * day and count, and any other value reads one row into MessageTokenStats. The query's own
 * bindingFunction binds the parameters before any row is read, and each statement is closed in a
 * finally block. Columns are located with columnIndexOf, and the code treats -1 as absent.
 * Optional columns then default to zero, while a missing id or day column throws only once a row
 * arrives.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.ChannelKt;

public final class StoryEventRawQueryFunction implements Function1 {
    public final int variant;
    /**
     * Statement text prepared on the connection, while the query's bindingFunction supplies the
     * parameter values.
     */
    public final String $sql;
    public final RoomRawQuery query;

    public StoryEventRawQueryFunction(String str, RoomRawQuery roomRawQuery, int i) {
        this.variant = i;
        this.$sql = str;
        this.query = roomRawQuery;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List result;
        List result2;
        MessageTokenStats stats;
        switch (this.variant) {
            case 0:
                SQLiteConnection _connection = (SQLiteConnection) obj;
                SQLiteStatement _stmt = _connection.prepare(this.$sql);
                try {
                    // Binding is delegated to the raw query, so the placeholders and their values
                    // are defined by whoever built it.
                    this.query.bindingFunction.invoke(_stmt);
                    SQLiteStatement _stmt2 = _stmt;
                    // A missing column gives -1 here rather than throwing, so each use below
                    // checks for -1.
                    int _columnIndexOfId = ChannelKt.columnIndexOf(_stmt2, "id");
                    int _columnIndexOfScore = ChannelKt.columnIndexOf(_stmt2, "score");
                    ArrayList _result = new ArrayList();
                    while (true) {
                        if (!_stmt.step()) {
                            result = _result;
                            break;
                        }
                        // The id check sits inside the row loop, so an empty result returns an
                        // empty list even when the id column is missing.
                        if (_columnIndexOfId == -1) {
                            throw new IllegalStateException("Missing column 'id' for a NON-NULL value, column not found in result.".toString());
                        }
                        String id = _stmt.getText(_columnIndexOfId);
                        // An absent score column yields 0.0 for every hit instead of failing.
                        double score = _columnIndexOfScore == -1 ? 0.0d : _stmt.getDouble(_columnIndexOfScore);
                        _result.add(new StoryEventVectorHit(id, score));
                    }
                    return result;
                } finally {
                    _stmt.close();
                }
            case 1:
                SQLiteConnection _connection2 = (SQLiteConnection) obj;
                SQLiteStatement _stmt3 = _connection2.prepare(this.$sql);
                try {
                    this.query.bindingFunction.invoke(_stmt3);
                    SQLiteStatement _stmt4 = _stmt3;
                    int _columnIndexOfDay = ChannelKt.columnIndexOf(_stmt4, "day");
                    int _columnIndexOfCount = ChannelKt.columnIndexOf(_stmt4, "count");
                    ArrayList _result2 = new ArrayList();
                    while (true) {
                        if (!_stmt3.step()) {
                            result2 = _result2;
                            break;
                        }
                        // As with id, the missing-day error is raised only when at least one row
                        // exists.
                        if (_columnIndexOfDay == -1) {
                            throw new IllegalStateException("Missing column 'day' for a NON-NULL value, column not found in result.".toString());
                        }
                        String day = _stmt3.getText(_columnIndexOfDay);
                        // Count defaults to 0 when its column is absent; otherwise it is narrowed
                        // from long to int.
                        int count = _columnIndexOfCount == -1 ? 0 : (int) _stmt3.getLong(_columnIndexOfCount);
                        _result2.add(new MessageDayCount(day, count));
                    }
                    return result2;
                } finally {
                    _stmt3.close();
                }
            default:
                SQLiteConnection _connection3 = (SQLiteConnection) obj;
                SQLiteStatement _stmt5 = _connection3.prepare(this.$sql);
                try {
                    this.query.bindingFunction.invoke(_stmt5);
                    SQLiteStatement _stmt6 = _stmt5;
                    int _columnIndexOfTotalMessages = ChannelKt.columnIndexOf(_stmt6, "totalMessages");
                    int _columnIndexOfPromptTokens = ChannelKt.columnIndexOf(_stmt6, "promptTokens");
                    int _columnIndexOfCompletionTokens = ChannelKt.columnIndexOf(_stmt6, "completionTokens");
                    int _columnIndexOfCachedTokens = ChannelKt.columnIndexOf(_stmt6, "cachedTokens");
                    // Only the first row is read; any further rows are ignored.
                    if (_stmt5.step()) {
                        int _tmpTotalMessages = _columnIndexOfTotalMessages == -1 ? 0 : (int) _stmt5.getLong(_columnIndexOfTotalMessages);
                        long _tmpPromptTokens = _columnIndexOfPromptTokens == -1 ? 0L : _stmt5.getLong(_columnIndexOfPromptTokens);
                        long _tmpCompletionTokens = _columnIndexOfCompletionTokens == -1 ? 0L : _stmt5.getLong(_columnIndexOfCompletionTokens);
                        long _tmpCachedTokens = _columnIndexOfCachedTokens == -1 ? 0L : _stmt5.getLong(_columnIndexOfCachedTokens);
                        // The constructor takes prompt, completion, total and cached in that
                        // order, which differs from the order of the column lookups.
                        stats = new MessageTokenStats(_tmpPromptTokens, _tmpCompletionTokens, _tmpTotalMessages, _tmpCachedTokens);
                    } else {
                        // An empty result throws instead of returning null, because a non-null
                        // stats object is required.
                        throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'me.quanebex.rikkahub.`data`.db.dao.MessageTokenStats'.".toString());
                    }
                    return stats;
                } finally {
                    _stmt5.close();
                }
        }
    }
}
