/*
 * Runs one write statement on a SQLiteConnection, chosen by kind, using the text, long value and
 * argument fixed at construction. invoke binds them, steps once, closes the statement on every
 * path and returns Unit. Kinds 0 and 1 set one column and updated_at on the row whose id is the
 * argument. Any other kind runs text as SQL, with value first and the argument's ids after it.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StatementWriter implements Function1 {
    // Selects which statement this instance runs
    public final int kind;
    public final String text;
    public final long value;
    public final Object argument;

    /**
     * kind comes last in the parameter list but picks the branch. argument must be a String id for
     * kinds 0 and 1 and a list of strings for any other kind.
     */
    public StatementWriter(String text, long value, Object argument, int kind) {
        this.kind = kind;
        this.text = text;
        this.value = value;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String id = (String) this.argument;
                SQLiteConnection connection = (SQLiteConnection) obj;
                SQLiteStatement statement = connection.prepare("UPDATE book_chapter SET goal = ?, updated_at = ? WHERE id = ?");
                try {
                    statement.bindText(1, this.text);
                    statement.bindLong(2, this.value);
                    statement.bindText(3, id);
                    // A single step runs the update. An id that matches no row changes nothing and
                    // raises no error.
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String id = (String) this.argument;
                SQLiteConnection connection = (SQLiteConnection) obj;
                SQLiteStatement statement = connection.prepare("UPDATE user_preference_memory SET status = ?, updated_at = ? WHERE id = ?");
                try {
                    statement.bindText(1, this.text);
                    statement.bindLong(2, this.value);
                    statement.bindText(3, id);
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            default: {
                List<String> ids = (List<String>) this.argument;
                SQLiteConnection connection = (SQLiteConnection) obj;
                // Here text is the SQL itself; the ids fill the placeholders after the first one
                SQLiteStatement statement = connection.prepare(this.text);
                try {
                    statement.bindLong(1, this.value);
                    // With three ids, placeholders 2, 3 and 4 receive them, so the SQL must hold
                    // four ? marks in all.
                    int index = 2;
                    for (String id : ids) {
                        statement.bindText(index, id);
                        index++;
                    }
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
