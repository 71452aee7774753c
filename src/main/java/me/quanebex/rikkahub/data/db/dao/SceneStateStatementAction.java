/*
 * Executes one write statement over an SQLite connection, binding a fixed set of arguments
 * followed by a variable list of text values. invoke prepares the SQL, binds by position according
 * to variant, steps once, closes the statement in finally and returns Unit. Variants 1 and 2 bind
 * the text three times and the long twice before the list, and every other variant binds each of
 * them once. Any exception, checked ones included, leaves invoke unchanged through
 * rethrowUnchecked.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SceneStateStatementAction implements Function1 {
    /**
     * Selects the binding layout. Only 1 and 2 differ from the rest.
     */
    public final int variant;
    public final String sql;
    public final String boundText;
    /**
     * Each item takes the next placeholder index after the fixed arguments. Items are cast to
     * String as they are bound, so a non-String element fails with ClassCastException.
     */
    public final List boundTexts;
    /**
     * Bound as an SQLite integer at position 2, or at positions 4 and 5 for variants 1 and 2.
     */
    public final long boundLong;

    public SceneStateStatementAction(final String sql, final String boundText, final long boundLong, final List boundTexts, final int variant) {
        this.variant = variant;
        this.sql = sql;
        this.boundText = boundText;
        this.boundLong = boundLong;
        this.boundTexts = boundTexts;
    }

    @Override
    public final Object invoke(final Object p1) {
        try {
            final SQLiteConnection connection = (SQLiteConnection)p1;
            // The list items fill the placeholders that follow the fixed arguments.
            switch (variant) {
                case 3 -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        // Example: with boundTexts of ["a", "b"], the indexes used are 1 for the
                        // text, 2 for the long, then 3 and 4 for the list.
                        int index = 3;
                        statement.bindText(1, boundText);
                        statement.bindLong(2, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        // Stepped once with the result ignored: the statement runs for its effect,
                        // and no rows are read.
                        statement.step();
                    }
                    finally {
                        // Closing in finally releases the statement even when a bind or the step
                        // throws.
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 4 -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        statement.bindText(1, boundText);
                        statement.bindLong(2, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        int index = 3;
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        statement.step();
                    }
                    finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 2 -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        statement.bindText(1, boundText);
                        // The same text fills placeholders 1 to 3 and the long fills 4 and 5, so
                        // list items start at 6. With two items, they take 6 and 7.
                        statement.bindText(2, boundText);
                        statement.bindText(3, boundText);
                        statement.bindLong(4, boundLong);
                        statement.bindLong(5, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        int index = 6;
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        statement.step();
                    }
                    finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                // Binds exactly as variant 2 does.
                case 1 -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        statement.bindText(1, boundText);
                        statement.bindText(2, boundText);
                        statement.bindText(3, boundText);
                        statement.bindLong(4, boundLong);
                        statement.bindLong(5, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        int index = 6;
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        statement.step();
                    }
                    finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                // Binds exactly as variants 3 and 4 and the default branch do.
                case 0 -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        statement.bindText(1, boundText);
                        statement.bindLong(2, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        int index = 3;
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        statement.step();
                    }
                    finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                // Covers every variant outside 0 to 4.
                default -> {
                    final SQLiteStatement statement = connection.prepare(sql);
                    try {
                        int index = 3;
                        statement.bindText(1, boundText);
                        statement.bindLong(2, boundLong);
                        final Iterator<String> iterator = boundTexts.iterator();
                        while (iterator.hasNext()) {
                            statement.bindText(index++, iterator.next());
                        }
                        statement.step();
                    }
                    finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
            }
        }
        catch (Throwable t) {
            // Catching Throwable and rethrowing it through the generic helper lets checked
            // exceptions leave invoke, whose signature declares none, with their type and stack
            // trace unchanged.
            throw rethrowUnchecked(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
