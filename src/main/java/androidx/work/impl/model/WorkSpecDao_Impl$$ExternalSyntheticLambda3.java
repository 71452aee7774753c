/*
 * Runs one of several unrelated one-argument bodies, picked by classId, against the object passed
 * to invoke. That object is a SQLite connection for the database cases and a TextFieldBuffer for
 * the text-editing case. The two values captured at construction, strArg and intArg, supply the
 * bound SQL parameters, or the replacement text and cursor offset. Each database case prepares its
 * statement, binds parameters in order, steps it and closes it in a finally block, then returns
 * Unit, a single row or a list. Any classId other than 0 to 4 falls through to the story_event
 * query, and every throwable leaves invoke unchanged through rethrow.
 */
package androidx.work.impl.model;

import androidx.compose.foundation.text.input.TextFieldBuffer;
import androidx.compose.foundation.text.input.internal.Interval;
import androidx.compose.ui.text.TextPainter;
import androidx.compose.ui.text.TextRange;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.channels.ChannelKt;

import me.quanebex.rikkahub.data.db.entity.ConversationEntity;
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity;

public final class WorkSpecDao_Impl$$ExternalSyntheticLambda3 implements Function1 {
    /**
     * Bound as text in every SQL case, and used as the replacement text in case 1.
     */
    public final String strArg;
    /**
     * Bound as a long in each SQL case (stop reason, generation or row limit), and used as the
     * signed cursor offset in case 1.
     */
    public final int intArg;
    // Selects which of the merged function bodies invoke() runs
    public final int classId;

    /**
     * Takes the text, then the number, then the case selector; WorkSpecDao_Impl passes 3 here for
     * the schedule-override reset.
     */
    public WorkSpecDao_Impl$$ExternalSyntheticLambda3(String str, int i, int i2) {
        classId = i2;
        strArg = str;
        intArg = i;
    }

    /**
     * The argument order is swapped relative to the three-argument constructor and the selector is
     * fixed at 0, so instances built here run the stop_reason update.
     */
    public WorkSpecDao_Impl$$ExternalSyntheticLambda3(int i, String str) {
        classId = 0;
        intArg = i;
        strArg = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // One try wraps the whole switch, so a failure in any case, including SQL errors raised
        // after the finally blocks close their statements, reaches the catch below.
        try {
            switch (classId) {
                case 0: {
                    final SQLiteConnection _connection = (SQLiteConnection) obj;
                    // Binds intArg as the new stop_reason and strArg as the id. The number of rows
                    // matched is not reported back, so an unknown id changes nothing and still
                    // yields Unit.
                    final SQLiteStatement prepare = _connection.prepare("UPDATE workspec SET stop_reason=? WHERE id=?");
                    try {
                        prepare.bindLong(1, (long) intArg);
                        prepare.bindText(2, strArg);
                        prepare.step();
                    } finally {
                        // Closing in finally releases the statement even when binding or stepping
                        // throws; every SQL case below follows the same pattern.
                        prepare.close();
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    int intValue;
                    final TextFieldBuffer textFieldBuffer = (TextFieldBuffer) obj;
                    // An active composition takes priority over the selection as the range handed
                    // to imeReplace.
                    final TextRange compositionInChars = textFieldBuffer.composition;
                    if (compositionInChars != null) {
                        // Packed range: start in the high 32 bits, end in the low 32 bits
                        final long packedValue = compositionInChars.packedValue;
                        Interval.imeReplace(textFieldBuffer, (int) (packedValue >> 32), (int) (packedValue & 0xffffffffL), strArg);
                    }
                    else {
                        // Without a composition, the selection is used; taking min and max keeps
                        // start <= end even when the selection runs backwards.
                        Interval.imeReplace(textFieldBuffer, TextRange.getMin_impl(textFieldBuffer.selectionInChars), TextRange.getMax_impl(textFieldBuffer.selectionInChars), strArg);
                    }
                    // This is read after imeReplace has run, so the offset below is measured from
                    // the selection start as it stands after the replacement.
                    final int minImpl = TextRange.getMin_impl(textFieldBuffer.selectionInChars);
                    // A positive intArg counts forward from that start: with a start of 10, intArg
                    // 1 gives 10 and intArg 3 gives 12. Zero or a negative value counts back from
                    // strArg's length: with strArg "abc", intArg 0 gives 10 - 3 = 7 and intArg -2
                    // gives 5.
                    if (intArg > 0) {
                        intValue = minImpl + intArg - 1;
                    }
                    else {
                        intValue = minImpl + intArg - strArg.length();
                    }
                    // Clamped to 0 through the buffer length, so an offset that overshoots either
                    // end puts the cursor at the nearest edge; for example, a computed -4 becomes
                    // 0.
                    final int intValue2 = RangesKt.coerceIn(intValue, 0, textFieldBuffer.buffer.length());
                    // Start and end are equal, so this sets a caret rather than a highlighted
                    // range.
                    textFieldBuffer.setSelection_5zc_tL8(TextPainter.TextRange(intValue2, intValue2));
                    return Unit.INSTANCE;
                }
                case 2: {
                    final SQLiteConnection _connection2 = (SQLiteConnection) obj;
                    // Looks up the SystemIdInfo row for work id strArg and generation intArg.
                    final SQLiteStatement prepare2 = _connection2.prepare("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?");
                    SystemIdInfo info;
                    try {
                        prepare2.bindText(1, strArg);
                        prepare2.bindLong(2, (long) intArg);
                        // Column positions are resolved by name once, before any row is read, so
                        // the reads below do not depend on the table's column order.
                        final int index = ChannelKt.getColumnIndexOrThrow(prepare2, "work_spec_id");
                        final int columnIndexOrThrow = ChannelKt.getColumnIndexOrThrow(prepare2, "generation");
                        final int columnIndexOrThrow2 = ChannelKt.getColumnIndexOrThrow(prepare2, "system_id");
                        // Only the first matching row is read; with no match the method returns
                        // null.
                        if (prepare2.step()) {
                            final String text = prepare2.getText(index);
                            // Both integer columns are read as long and narrowed to int for the
                            // SystemIdInfo constructor.
                            final int n = (int) prepare2.getLong(columnIndexOrThrow);
                            final int n2 = (int) prepare2.getLong(columnIndexOrThrow2);
                            info = new SystemIdInfo(text, n, n2);
                        }
                        else {
                            info = null;
                        }
                    }
                    finally {
                        prepare2.close();
                    }
                    return info;
                }
                case 3: {
                    final SQLiteConnection _connection3 = (SQLiteConnection) obj;
                    // The WHERE clause requires the stored override generation to equal intArg, so
                    // a call carrying a different generation updates no row. A match writes
                    // Long.MAX_VALUE into next_schedule_time_override.
                    final SQLiteStatement prepare3 = _connection3.prepare("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)");
                    try {
                        prepare3.bindText(1, strArg);
                        prepare3.bindLong(2, (long) intArg);
                        prepare3.step();
                    }
                    finally {
                        prepare3.close();
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    final SQLiteConnection _connection4 = (SQLiteConnection) obj;
                    // Returns at most intArg conversations for assistant strArg: pinned ones come
                    // first, and within each group the most recently updated come first.
                    final SQLiteStatement prepare4 = _connection4.prepare("SELECT * FROM conversationentity WHERE assistant_id = ? ORDER BY is_pinned DESC, update_at DESC LIMIT ?");
                    final ArrayList list;
                    try {
                        prepare4.bindText(1, strArg);
                        prepare4.bindLong(2, (long) intArg);
                        final int columnIndexOrThrow3 = ChannelKt.getColumnIndexOrThrow(prepare4, "id");
                        final int columnIndexOrThrow4 = ChannelKt.getColumnIndexOrThrow(prepare4, "assistant_id");
                        final int columnIndexOrThrow5 = ChannelKt.getColumnIndexOrThrow(prepare4, "title");
                        final int columnIndexOrThrow6 = ChannelKt.getColumnIndexOrThrow(prepare4, "nodes");
                        final int columnIndexOrThrow7 = ChannelKt.getColumnIndexOrThrow(prepare4, "create_at");
                        final int columnIndexOrThrow8 = ChannelKt.getColumnIndexOrThrow(prepare4, "update_at");
                        final int columnIndexOrThrow9 = ChannelKt.getColumnIndexOrThrow(prepare4, "suggestions");
                        final int columnIndexOrThrow10 = ChannelKt.getColumnIndexOrThrow(prepare4, "is_pinned");
                        final int columnIndexOrThrow11 = ChannelKt.getColumnIndexOrThrow(prepare4, "custom_system_prompt");
                        final int columnIndexOrThrow12 = ChannelKt.getColumnIndexOrThrow(prepare4, "mode_injection_ids");
                        final int columnIndexOrThrow13 = ChannelKt.getColumnIndexOrThrow(prepare4, "lorebook_ids");
                        final int columnIndexOrThrow14 = ChannelKt.getColumnIndexOrThrow(prepare4, "dynamic_prompt_states");
                        final int columnIndexOrThrow15 = ChannelKt.getColumnIndexOrThrow(prepare4, "character_cards_enabled");
                        final int columnIndexOrThrow16 = ChannelKt.getColumnIndexOrThrow(prepare4, "character_cards");
                        final int columnIndexOrThrow17 = ChannelKt.getColumnIndexOrThrow(prepare4, "story_memory_archive");
                        final int columnIndexOrThrow18 = ChannelKt.getColumnIndexOrThrow(prepare4, "story_context_summaries");
                        final int columnIndexOrThrow19 = ChannelKt.getColumnIndexOrThrow(prepare4, "story_epoch");
                        final int columnIndexOrThrow20 = ChannelKt.getColumnIndexOrThrow(prepare4, "current_story_time");
                        final int columnIndexOrThrow21 = ChannelKt.getColumnIndexOrThrow(prepare4, "current_location");
                        // Stays empty, not null, when no conversation matches.
                        list = new ArrayList();
                        // step() advances one row per call and returns false once the rows run
                        // out, which ends the loop.
                        while (prepare4.step()) {
                            final String text2 = prepare4.getText(columnIndexOrThrow3);
                            final String text3 = prepare4.getText(columnIndexOrThrow4);
                            final String text4 = prepare4.getText(columnIndexOrThrow5);
                            final String text5 = prepare4.getText(columnIndexOrThrow6);
                            final long createAt = prepare4.getLong(columnIndexOrThrow7);
                            final long updateAt = prepare4.getLong(columnIndexOrThrow8);
                            final String text6 = prepare4.getText(columnIndexOrThrow9);
                            // SQLite stores these flags as integers; any non-zero value is read as
                            // true, here and for character_cards_enabled.
                            final boolean b = (int) prepare4.getLong(columnIndexOrThrow10) != 0;
                            final String text7 = prepare4.getText(columnIndexOrThrow11);
                            final String text8 = prepare4.getText(columnIndexOrThrow12);
                            final String text9 = prepare4.getText(columnIndexOrThrow13);
                            final String text10 = prepare4.getText(columnIndexOrThrow14);
                            final boolean b2 = (int) prepare4.getLong(columnIndexOrThrow15) != 0;
                            final String text11 = prepare4.getText(columnIndexOrThrow16);
                            final String text12 = prepare4.getText(columnIndexOrThrow17);
                            final String text13 = prepare4.getText(columnIndexOrThrow18);
                            final String text14 = prepare4.getText(columnIndexOrThrow19);
                            final String text15 = prepare4.getText(columnIndexOrThrow20);
                            final String text16 = prepare4.getText(columnIndexOrThrow21);
                            // The constructor arguments follow the order of the column lookups
                            // above, so adding a column means changing the lookup, the read and
                            // this call together.
                            list.add(new ConversationEntity(text2, text3, text4, text5, createAt, updateAt, text6, b, text7, text8, text9, text10, b2, text11, text12, text13, text14, text15, text16));
                        }
                    }
                    finally {
                        prepare4.close();
                    }
                    return list;
                }
            }
            final SQLiteConnection _connection5 = (SQLiteConnection) obj;
            // The fallback for every other classId returns the top intArg events for conversation
            // strArg whose status is the literal "active". They are ordered most important first,
            // and newest first among equal importance.
            final SQLiteStatement prepare5 = _connection5.prepare("\n        SELECT * FROM story_event\n        WHERE conversation_id = ? AND status = ?\n        ORDER BY importance DESC, created_at DESC\n        LIMIT ?\n        ");
            final ArrayList list3;
            try {
                prepare5.bindText(1, strArg);
                prepare5.bindText(2, "active");
                prepare5.bindLong(3, (long) intArg);
                final int columnIndexOrThrow22 = ChannelKt.getColumnIndexOrThrow(prepare5, "id");
                final int columnIndexOrThrow23 = ChannelKt.getColumnIndexOrThrow(prepare5, "conversation_id");
                final int columnIndexOrThrow24 = ChannelKt.getColumnIndexOrThrow(prepare5, "branch_path");
                final int columnIndexOrThrow25 = ChannelKt.getColumnIndexOrThrow(prepare5, "message_node_id");
                final int columnIndexOrThrow26 = ChannelKt.getColumnIndexOrThrow(prepare5, "source_message_id");
                final int columnIndexOrThrow27 = ChannelKt.getColumnIndexOrThrow(prepare5, "status");
                final int columnIndexOrThrow28 = ChannelKt.getColumnIndexOrThrow(prepare5, "title");
                final int columnIndexOrThrow29 = ChannelKt.getColumnIndexOrThrow(prepare5, "summary");
                final int columnIndexOrThrow30 = ChannelKt.getColumnIndexOrThrow(prepare5, "characters_involved");
                final int columnIndexOrThrow31 = ChannelKt.getColumnIndexOrThrow(prepare5, "location_label");
                final int columnIndexOrThrow32 = ChannelKt.getColumnIndexOrThrow(prepare5, "importance");
                final int columnIndexOrThrow33 = ChannelKt.getColumnIndexOrThrow(prepare5, "event_type");
                final int columnIndexOrThrow34 = ChannelKt.getColumnIndexOrThrow(prepare5, "embedding_blob");
                final int columnIndexOrThrow35 = ChannelKt.getColumnIndexOrThrow(prepare5, "embedding_json");
                final int columnIndexOrThrow36 = ChannelKt.getColumnIndexOrThrow(prepare5, "embedding_model_id");
                final int columnIndexOrThrow37 = ChannelKt.getColumnIndexOrThrow(prepare5, "embedding_dimension");
                final int columnIndexOrThrow38 = ChannelKt.getColumnIndexOrThrow(prepare5, "created_at");
                final int columnIndexOrThrow39 = ChannelKt.getColumnIndexOrThrow(prepare5, "updated_at");
                final int columnIndexOrThrow40 = ChannelKt.getColumnIndexOrThrow(prepare5, "story_start_time");
                list3 = new ArrayList();
                while (prepare5.step()) {
                    final String text17 = prepare5.getText(columnIndexOrThrow22);
                    final String text18 = prepare5.getText(columnIndexOrThrow23);
                    final String text19 = prepare5.getText(columnIndexOrThrow24);
                    String text20;
                    // The nullable columns (message node, source message, both embeddings, model
                    // id and dimension) are tested with isNull before reading, so a stored NULL
                    // maps to Java null.
                    if (prepare5.isNull(columnIndexOrThrow25)) {
                        text20 = null;
                    }
                    else {
                        text20 = prepare5.getText(columnIndexOrThrow25);
                    }
                    String text21;
                    if (prepare5.isNull(columnIndexOrThrow26)) {
                        text21 = null;
                    }
                    else {
                        text21 = prepare5.getText(columnIndexOrThrow26);
                    }
                    final String text22 = prepare5.getText(columnIndexOrThrow27);
                    final String text23 = prepare5.getText(columnIndexOrThrow28);
                    final String text24 = prepare5.getText(columnIndexOrThrow29);
                    final String text25 = prepare5.getText(columnIndexOrThrow30);
                    final String text26 = prepare5.getText(columnIndexOrThrow31);
                    final int n3 = (int) prepare5.getLong(columnIndexOrThrow32);
                    final String text27 = prepare5.getText(columnIndexOrThrow33);
                    byte[] blob;
                    if (prepare5.isNull(columnIndexOrThrow34)) {
                        blob = null;
                    }
                    else {
                        blob = prepare5.getBlob(columnIndexOrThrow34);
                    }
                    String text28;
                    if (prepare5.isNull(columnIndexOrThrow35)) {
                        text28 = null;
                    }
                    else {
                        text28 = prepare5.getText(columnIndexOrThrow35);
                    }
                    String text29;
                    if (prepare5.isNull(columnIndexOrThrow36)) {
                        text29 = null;
                    }
                    else {
                        text29 = prepare5.getText(columnIndexOrThrow36);
                    }
                    Integer n4;
                    if (prepare5.isNull(columnIndexOrThrow37)) {
                        n4 = null;
                    }
                    else {
                        // Boxed to Integer so a missing dimension stays distinct from a stored 0.
                        n4 = (int) prepare5.getLong(columnIndexOrThrow37);
                    }
                    final long createdAt = prepare5.getLong(columnIndexOrThrow38);
                    final long updatedAt = prepare5.getLong(columnIndexOrThrow39);
                    final String text30 = prepare5.getText(columnIndexOrThrow40);
                    list3.add(new StoryEventEntity(text17, text18, text19, text20, text21, text22, text23, text24, text25, text26, n3, text27, blob, text28, text29, n4, createdAt, updatedAt, text30));
                }
            }
            finally {
                prepare5.close();
            }
            return list3;
        }
        catch (final Throwable t) {
            // rethrow never returns. Its RuntimeException return type lets this line be written as
            // a throw, so the compiler sees the path end. Checked exceptions pass through as they
            // are, even though invoke declares none.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
