/*
 * Runs one of three jobs depending on variant. Variant 0 runs a query on a SQLite connection and
 * maps every row into a StoryEventEntity, and variant 1 edits a TextFieldBuffer. Any other value
 * runs a query that maps rows into RelationshipFactEntity. The three constructor fields are reused
 * by every variant. In the query variants, sql is the statement text, bindArgs holds the strings
 * bound first and offset places the status placeholder. In the text variant, sql is the text to
 * insert, bindArgs is passed to setComposition$foundation and offset moves the cursor. invoke
 * casts obj without checking, so callers must pass the argument type that matches the variant.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.compose.foundation.text.input.TextFieldBuffer;
import androidx.compose.foundation.text.input.internal.Interval;
import androidx.compose.ui.text.TextPainter;
import androidx.compose.ui.text.TextRange;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.channels.ChannelKt;

import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity;
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity;

public final class StoryEventBindFunction implements Function1 {
    /**
     * Picks the branch in invoke: 0 for story events, 1 for the text buffer edit, and any other
     * value for relationship facts.
     */
    public final int variant;
    public final String sql;
    /**
     * The query variants iterate this as String, so each element must be a String or the loop's
     * cast fails.
     */
    public final List bindArgs;
    /**
     * In the query variants this is the index of the placeholder just before the status
     * placeholder; in the text variant it is the cursor shift used in the final selection formula.
     */
    public final int offset;

    public StoryEventBindFunction(String str, List list, int i, int i2) {
        this.variant = i2;
        this.sql = str;
        this.bindArgs = list;
        this.offset = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List result2;
        ArrayList entities;
        switch (this.variant) {
            case 0:
                SQLiteConnection _connection = (SQLiteConnection) obj;
                // The statement is owned by this branch and closed in the finally block, so it is
                // released even if binding, a column lookup or a row read throws.
                SQLiteStatement _stmt = _connection.prepare(this.sql);
                try {
                    Iterator<String> it = this.bindArgs.iterator();
                    // SQLite placeholders are numbered from 1, so list item k is bound to
                    // placeholder k.
                    int _argIndex = 1;
                    while (it.hasNext()) {
                        String item = it.next();
                        _stmt.bindText(_argIndex, item);
                        _argIndex++;
                    }
                    // The literal status "active" goes to placeholder offset + 1. For example,
                    // with three ids in bindArgs and offset 3, the ids fill placeholders 1 to 3
                    // and "active" fills 4.
                    _stmt.bindText(this.offset + 1, "active");
                    // Each column position is looked up by name once, before any row is stepped,
                    // so the loop reads by index; the result must expose every one of these column
                    // names.
                    int _columnIndexId = ChannelKt.getColumnIndexOrThrow(_stmt, "id");
                    int _columnIndexConversationId = ChannelKt.getColumnIndexOrThrow(_stmt, "conversation_id");
                    int _columnIndexBranchPath = ChannelKt.getColumnIndexOrThrow(_stmt, "branch_path");
                    int _columnIndexMessageNodeId = ChannelKt.getColumnIndexOrThrow(_stmt, "message_node_id");
                    int _columnIndexSourceMessageId = ChannelKt.getColumnIndexOrThrow(_stmt, "source_message_id");
                    int _columnIndexStatus = ChannelKt.getColumnIndexOrThrow(_stmt, "status");
                    int _columnIndexTitle = ChannelKt.getColumnIndexOrThrow(_stmt, "title");
                    int _columnIndexSummary = ChannelKt.getColumnIndexOrThrow(_stmt, "summary");
                    int _columnIndexCharactersInvolved = ChannelKt.getColumnIndexOrThrow(_stmt, "characters_involved");
                    int _columnIndexLocationLabel = ChannelKt.getColumnIndexOrThrow(_stmt, "location_label");
                    int _columnIndexImportance = ChannelKt.getColumnIndexOrThrow(_stmt, "importance");
                    int _columnIndexEventType = ChannelKt.getColumnIndexOrThrow(_stmt, "event_type");
                    int _columnIndexEmbeddingBlob = ChannelKt.getColumnIndexOrThrow(_stmt, "embedding_blob");
                    int _columnIndexEmbeddingJson = ChannelKt.getColumnIndexOrThrow(_stmt, "embedding_json");
                    int _columnIndexEmbeddingModelId = ChannelKt.getColumnIndexOrThrow(_stmt, "embedding_model_id");
                    int _columnIndexEmbeddingDimension = ChannelKt.getColumnIndexOrThrow(_stmt, "embedding_dimension");
                    int _columnIndexCreatedAt = ChannelKt.getColumnIndexOrThrow(_stmt, "created_at");
                    int _columnIndexUpdatedAt = ChannelKt.getColumnIndexOrThrow(_stmt, "updated_at");
                    int _columnIndexStoryStartTime = ChannelKt.getColumnIndexOrThrow(_stmt, "story_start_time");
                    ArrayList _result = new ArrayList();
                    // step returns false once the rows are exhausted, so a query with no matches
                    // returns an empty list rather than null.
                    while (true) {
                        if (!_stmt.step()) {
                            entities = _result;
                            break;
                        }
                        String id = _stmt.getText(_columnIndexId);
                        String conversationId = _stmt.getText(_columnIndexConversationId);
                        String branchPath = _stmt.getText(_columnIndexBranchPath);
                        // Nullable columns are tested with isNull first so that SQL NULL becomes
                        // Java null; the remaining columns are read directly.
                        String messageNodeId = _stmt.isNull(_columnIndexMessageNodeId) ? null : _stmt.getText(_columnIndexMessageNodeId);
                        String sourceMessageId = _stmt.isNull(_columnIndexSourceMessageId) ? null : _stmt.getText(_columnIndexSourceMessageId);
                        String status = _stmt.getText(_columnIndexStatus);
                        String title = _stmt.getText(_columnIndexTitle);
                        String summary = _stmt.getText(_columnIndexSummary);
                        String charactersInvolved = _stmt.getText(_columnIndexCharactersInvolved);
                        String locationLabel = _stmt.getText(_columnIndexLocationLabel);
                        // The importance column is read as a long and narrowed to int, so only the
                        // low 32 bits are kept.
                        int importance = (int) _stmt.getLong(_columnIndexImportance);
                        String eventType = _stmt.getText(_columnIndexEventType);
                        byte[] embeddingBlob = _stmt.isNull(_columnIndexEmbeddingBlob) ? null : _stmt.getBlob(_columnIndexEmbeddingBlob);
                        String embeddingJson = _stmt.isNull(_columnIndexEmbeddingJson) ? null : _stmt.getText(_columnIndexEmbeddingJson);
                        String embeddingModelId = _stmt.isNull(_columnIndexEmbeddingModelId) ? null : _stmt.getText(_columnIndexEmbeddingModelId);
                        // The dimension is boxed as Integer so that a NULL column can stay null
                        // instead of becoming 0.
                        Integer embeddingDimension = _stmt.isNull(_columnIndexEmbeddingDimension) ? null : Integer.valueOf((int) _stmt.getLong(_columnIndexEmbeddingDimension));
                        long createdAt = _stmt.getLong(_columnIndexCreatedAt);
                        long updatedAt = _stmt.getLong(_columnIndexUpdatedAt);
                        String storyStartTime = _stmt.getText(_columnIndexStoryStartTime);
                        _result.add(new StoryEventEntity(id, conversationId, branchPath, messageNodeId, sourceMessageId, status, title, summary, charactersInvolved, locationLabel, importance, eventType, embeddingBlob, embeddingJson, embeddingModelId, embeddingDimension, createdAt, updatedAt, storyStartTime));
                    }
                    return entities;
                } finally {
                    _stmt.close();
                }
            case 1:
                TextFieldBuffer buffer = (TextFieldBuffer) obj;
                // When a composition range exists, the new text replaces that range; otherwise it
                // replaces the current selection.
                TextRange composition = buffer.composition;
                if (composition != null) {
                    // The range is packed into one long, with the start in the upper 32 bits and
                    // the end in the lower 32 bits. For start 3 and end 7, the shift gives i = 3
                    // and the mask gives i2 = 7.
                    long packedValue = composition.packedValue;
                    int i = (int) (packedValue >> 32);
                    int i2 = (int) (packedValue & 4294967295L);
                    String str = this.sql;
                    Interval.imeReplace(buffer, i, i2, str);
                    // A composition is only marked over the inserted span [i, i + length), so an
                    // empty insertion leaves no composition range.
                    if (str.length() > 0) {
                        buffer.setComposition$foundation(i, str.length() + i, this.bindArgs);
                    }
                } else {
                    // The min and max of the selection are used, so a selection made backwards
                    // still yields ordered bounds for the replacement.
                    int i3 = TextRange.getMin_impl(buffer.selectionInChars);
                    String str2 = this.sql;
                    Interval.imeReplace(buffer, i3, TextRange.getMax_impl(buffer.selectionInChars), str2);
                    if (str2.length() > 0) {
                        buffer.setComposition$foundation(i3, str2.length() + i3, this.bindArgs);
                    }
                }
                // The selection is read after the replacement, so min reflects the buffer as
                // edited above.
                int min = TextRange.getMin_impl(buffer.selectionInChars);
                String str3 = this.sql;
                int i4 = this.offset;
                // A positive offset puts the cursor at min + offset - 1, and zero or a negative
                // offset puts it at min + offset - length. With min 10 and offset 1 the cursor
                // goes to 10; with min 10, offset -2 and 3 inserted characters it goes to 5. The
                // result is clamped to [0, buffer length].
                int offset = RangesKt.coerceIn(i4 > 0 ? (i4 + min) - 1 : (min + i4) - str3.length(), 0, buffer.buffer.length());
                buffer.setSelection_5zc_tL8(TextPainter.TextRange(offset, offset));
                // This variant returns Unit because it only mutates the buffer.
                return Unit.INSTANCE;
            default:
                // Fallback for every variant other than 0 and 1: the same bind-and-step pattern as
                // variant 0, but mapped to relationship facts.
                SQLiteConnection _connection2 = (SQLiteConnection) obj;
                SQLiteStatement _stmt2 = _connection2.prepare(this.sql);
                try {
                    Iterator<String> it2 = this.bindArgs.iterator();
                    int _argIndex3 = 1;
                    while (it2.hasNext()) {
                        String item2 = it2.next();
                        _stmt2.bindText(_argIndex3, item2);
                        _argIndex3++;
                    }
                    // As in variant 0, "active" is bound at placeholder offset + 1, after the list
                    // items.
                    _stmt2.bindText(this.offset + 1, "active");
                    int _columnIndexId2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "id");
                    int _columnIndexConversationId2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "conversation_id");
                    int _columnIndexBranchPath2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "branch_path");
                    int _columnIndexSubjectCardId = ChannelKt.getColumnIndexOrThrow(_stmt2, "subject_card_id");
                    int _columnIndexSubjectName = ChannelKt.getColumnIndexOrThrow(_stmt2, "subject_name");
                    int _columnIndexTargetCardId = ChannelKt.getColumnIndexOrThrow(_stmt2, "target_card_id");
                    int _columnIndexTargetName = ChannelKt.getColumnIndexOrThrow(_stmt2, "target_name");
                    int _columnIndexRelationType = ChannelKt.getColumnIndexOrThrow(_stmt2, "relation_type");
                    int _columnIndexSummary2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "summary");
                    int _columnIndexConfidence = ChannelKt.getColumnIndexOrThrow(_stmt2, "confidence");
                    int _columnIndexSourceEventId = ChannelKt.getColumnIndexOrThrow(_stmt2, "source_event_id");
                    int _columnIndexSourceMessageId2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "source_message_id");
                    int _columnIndexStatus2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "status");
                    int _columnIndexValidFrom = ChannelKt.getColumnIndexOrThrow(_stmt2, "valid_from");
                    int _columnIndexValidTo = ChannelKt.getColumnIndexOrThrow(_stmt2, "valid_to");
                    int _columnIndexIsCurrent = ChannelKt.getColumnIndexOrThrow(_stmt2, "is_current");
                    int _columnIndexUpdatedAt2 = ChannelKt.getColumnIndexOrThrow(_stmt2, "updated_at");
                    ArrayList _result2 = new ArrayList();
                    while (true) {
                        if (!_stmt2.step()) {
                            result2 = _result2;
                            break;
                        }
                        String id2 = _stmt2.getText(_columnIndexId2);
                        String conversationId2 = _stmt2.getText(_columnIndexConversationId2);
                        String branchPath2 = _stmt2.getText(_columnIndexBranchPath2);
                        String subjectCardId = _stmt2.isNull(_columnIndexSubjectCardId) ? null : _stmt2.getText(_columnIndexSubjectCardId);
                        String subjectName = _stmt2.getText(_columnIndexSubjectName);
                        String targetCardId = _stmt2.isNull(_columnIndexTargetCardId) ? null : _stmt2.getText(_columnIndexTargetCardId);
                        String targetName = _stmt2.getText(_columnIndexTargetName);
                        String relationType = _stmt2.getText(_columnIndexRelationType);
                        String summary2 = _stmt2.getText(_columnIndexSummary2);
                        // Confidence is read as a double and narrowed to float.
                        float confidence = (float) _stmt2.getDouble(_columnIndexConfidence);
                        String sourceEventId = _stmt2.isNull(_columnIndexSourceEventId) ? null : _stmt2.getText(_columnIndexSourceEventId);
                        String sourceMessageId2 = _stmt2.isNull(_columnIndexSourceMessageId2) ? null : _stmt2.getText(_columnIndexSourceMessageId2);
                        String status2 = _stmt2.getText(_columnIndexStatus2);
                        long validFrom = _stmt2.getLong(_columnIndexValidFrom);
                        // validTo is boxed as Long so that a NULL end stays null; validFrom is
                        // read directly and always yields a number.
                        Long validTo = _stmt2.isNull(_columnIndexValidTo) ? null : Long.valueOf(_stmt2.getLong(_columnIndexValidTo));
                        // is_current is stored as an integer, and any non-zero value becomes true.
                        boolean isCurrent = ((int) _stmt2.getLong(_columnIndexIsCurrent)) != 0;
                        long updatedAt2 = _stmt2.getLong(_columnIndexUpdatedAt2);
                        _result2.add(new RelationshipFactEntity(id2, conversationId2, branchPath2, subjectCardId, subjectName, targetCardId, targetName, relationType, summary2, confidence, sourceEventId, sourceMessageId2, status2, validFrom, validTo, isCurrent, updatedAt2));
                    }
                    return result2;
                } finally {
                    _stmt2.close();
                }
        }
    }
}
