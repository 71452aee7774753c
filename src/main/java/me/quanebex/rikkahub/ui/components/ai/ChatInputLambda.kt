/*
 * Runs one of many small bodies chosen by an integer tag, each applied to a single argument
 * together with a captured string. The bodies set a Compose content description, run SQL deletes,
 * an update and selects on a SQLiteConnection, or rewrite a Settings object. Each database body
 * follows the same steps. It prepares one statement and binds the string, sometimes with the
 * literal "active", as a parameter. It then resolves column indices by name, steps through the
 * result rows into entity objects, and closes the statement in a finally block. The two fields are
 * read-only and nothing else is stored, so one instance can be invoked any number of times with
 * different arguments.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ProfileInterviewSessionEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity

/**
 * Function object shared by several lambdas that capture one string:
 * [classId] selects the body to run and [arg] is the captured value.
 */
class ChatInputLambda(
    private val arg: String,
    private val classId: Int,
) : (Any?) -> Any? {
    /**
     * Casts p1 to the type its branch needs: SemanticsPropertyReceiver for classId 0,
     * SQLiteConnection for 1 through 17, and Settings for 18 and every other value. If the
     * argument has the wrong type, the `as` cast throws ClassCastException before any work is
     * done. The result is Unit for the setter, the deletes and the update. It is a nullable entity
     * for the single-row lookups, a List for the multi-row queries and a new Settings for the last
     * two branches. Callers must cast the Any? result to match the classId the instance was built
     * with.
     */
    override fun invoke(p1: Any?): Any? {
        // Every classId outside 0..18, negative ones included, falls to the else branch. That
        // branch treats p1 as Settings and stores arg as webServerAccessPassword. It keeps
        // webServerJwtEnabled true only if it was already true and arg is not blank. For example,
        // JWT on with arg "abc" stays on, and JWT on with arg "  " turns off. JWT off never turns
        // on.
        return when (classId) {
            // Assigns arg as the semantics content description of the node whose semantics block
            // invokes this, which is what accessibility services read out.
            0 -> {
                (p1 as SemanticsPropertyReceiver).contentDescription = arg
                // Assignment is not an expression in Kotlin, so Unit is returned explicitly to
                // give this branch a value.
                Unit
            }

            // Deletes every message_node row whose conversation_id equals arg. If no row matches,
            // this is not an error; the statement simply changes nothing.
            1 -> {
                // prepare compiles the SQL against the connection passed in as p1. This branch
                // opens and closes only the statement it creates, never the connection itself.
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("DELETE FROM message_node WHERE conversation_id = ?")
                // try/finally makes sure close() runs even if binding or stepping throws, which
                // releases the prepared statement. Any exception still propagates to the caller.
                try {
                    // Parameter indices in SQLiteStatement start at 1, so index 1 fills the single
                    // ? placeholder.
                    conversationStatement.bindText(1, arg)
                    // A DELETE returns no rows, so one step() runs it to completion. The Boolean
                    // that step() returns is discarded.
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                // Without this Unit, the branch would yield the value of the try expression, which
                // is the Boolean from step().
                Unit
            }

            // Looks up one profile_interview_session by its id column, which is matched against
            // arg. Returns the mapped entity, or null when no row has that id.
            2 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("SELECT * FROM profile_interview_session WHERE id = ?")
                try {
                    conversationStatement.bindText(1, arg)
                    // Column indices are resolved by name once, before stepping, so the reads for
                    // each row use plain integer lookups. If the result lacks any of these
                    // columns, getColumnIndexOrThrow throws, and the finally block still closes
                    // the statement.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val sourceTypeIndex = conversationStatement.getColumnIndexOrThrow("source_type")
                    // source_message_id is the only column in this branch read through an isNull
                    // check. A NULL there is mapped to null instead of being read as text.
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val reflectionIndex = conversationStatement.getColumnIndexOrThrow("reflection")
                    val questionsIndex = conversationStatement.getColumnIndexOrThrow("questions")
                    val answerSummaryIndex = conversationStatement.getColumnIndexOrThrow("answer_summary")
                    // candidate_preferences, candidate_chapter_intent and risk_notes are read as
                    // plain text strings. This branch does not parse or check their contents.
                    val candidatePreferencesIndex = conversationStatement.getColumnIndexOrThrow("candidate_preferences")
                    val candidateChapterIntentIndex =
                        conversationStatement.getColumnIndexOrThrow("candidate_chapter_intent")
                    val riskNotesIndex = conversationStatement.getColumnIndexOrThrow("risk_notes")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    // created_at and updated_at are read with getLong as 64-bit integers. This
                    // code does not fix the unit of these values.
                    val createdAtIndex = conversationStatement.getColumnIndexOrThrow("created_at")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // Only one step() is taken. If several rows shared the id, only the first one
                    // returned would be mapped and the rest would be ignored.
                    if (conversationStatement.step()) {
                        // Fields follow the entity's named parameters rather than the column
                        // order, because each value is fetched through its own resolved index.
                        ProfileInterviewSessionEntity(
                            id = conversationStatement.getText(idIndex),
                            conversationId = conversationStatement.getText(conversationIdIndex),
                            branchPath = conversationStatement.getText(branchPathIndex),
                            sourceType = conversationStatement.getText(sourceTypeIndex),
                            sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                sourceMessageIdIndex
                            ),
                            reflection = conversationStatement.getText(reflectionIndex),
                            questions = conversationStatement.getText(questionsIndex),
                            answerSummary = conversationStatement.getText(answerSummaryIndex),
                            candidatePreferences = conversationStatement.getText(candidatePreferencesIndex),
                            candidateChapterIntent = conversationStatement.getText(candidateChapterIntentIndex),
                            riskNotes = conversationStatement.getText(riskNotesIndex),
                            status = conversationStatement.getText(statusIndex),
                            createdAt = conversationStatement.getLong(createdAtIndex),
                            updatedAt = conversationStatement.getLong(updatedAtIndex),
                        )
                    } else {
                        // When no row has this id, the branch returns null instead of throwing, so
                        // callers must handle a missing session.
                        null
                    }
                } finally {
                    // The statement is closed only after the entity is fully built, because the
                    // getText and getLong calls above need it still open.
                    conversationStatement.close()
                }
            }

            // Lists the relationship facts of the conversation whose id is arg and whose status is
            // "active". The most recently updated fact comes first.
            3 -> {
                // The SQL text carries leading newlines and indentation. SQLite ignores this
                // whitespace, so it does not change the query.
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "\n        SELECT * FROM relationship_fact\n        WHERE conversation_id = ? AND status = ?\n        ORDER BY updated_at DESC\n        "
                )
                // The try starts after prepare, so a failure inside prepare leaves nothing to
                // close. Any failure after that point reaches the finally block.
                try {
                    conversationStatement.bindText(1, arg)
                    // The status filter is bound as a fixed value rather than taken from arg, so
                    // this branch always selects "active" rows.
                    conversationStatement.bindText(2, "active")
                    // Seventeen columns are resolved by name. Adding a column to relationship_fact
                    // does not affect this branch, but renaming or removing any of these columns
                    // makes it throw.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val subjectCardIdIndex = conversationStatement.getColumnIndexOrThrow("subject_card_id")
                    val subjectNameIndex = conversationStatement.getColumnIndexOrThrow("subject_name")
                    val targetCardIdIndex = conversationStatement.getColumnIndexOrThrow("target_card_id")
                    val targetNameIndex = conversationStatement.getColumnIndexOrThrow("target_name")
                    val relationTypeIndex = conversationStatement.getColumnIndexOrThrow("relation_type")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    // confidence is read as a Double and narrowed to Float, so it keeps only about
                    // seven significant digits. For example, 0.123456789 becomes about 0.12345679.
                    val confidenceIndex = conversationStatement.getColumnIndexOrThrow("confidence")
                    val sourceEventIdIndex = conversationStatement.getColumnIndexOrThrow("source_event_id")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val validFromIndex = conversationStatement.getColumnIndexOrThrow("valid_from")
                    // valid_to is read as a Long only when it is not NULL; otherwise validTo is
                    // null. valid_from is always read as a Long.
                    val validToIndex = conversationStatement.getColumnIndexOrThrow("valid_to")
                    // is_current is stored as an integer and mapped with != 0 below, so 1 gives
                    // true and 0 gives false.
                    val isCurrentIndex = conversationStatement.getColumnIndexOrThrow("is_current")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // buildList collects one entity per row and returns a read-only List. When no
                    // row matches, nothing is added, so the result is an empty list, never null.
                    buildList {
                        // step() returns true while a row is available and false after the last
                        // one, which ends the loop. Each call moves to the next row, so the
                        // getters inside always read the current row.
                        while (conversationStatement.step()) {
                            // subject_card_id, target_card_id, source_event_id and
                            // source_message_id are checked with isNull. A row with NULL card ids
                            // still yields subjectName and targetName, which are read as text.
                            add(
                                RelationshipFactEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    subjectCardId = if (conversationStatement.isNull(subjectCardIdIndex)) null else conversationStatement.getText(
                                        subjectCardIdIndex
                                    ),
                                    subjectName = conversationStatement.getText(subjectNameIndex),
                                    targetCardId = if (conversationStatement.isNull(targetCardIdIndex)) null else conversationStatement.getText(
                                        targetCardIdIndex
                                    ),
                                    targetName = conversationStatement.getText(targetNameIndex),
                                    relationType = conversationStatement.getText(relationTypeIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    confidence = conversationStatement.getDouble(confidenceIndex).toFloat(),
                                    sourceEventId = if (conversationStatement.isNull(sourceEventIdIndex)) null else conversationStatement.getText(
                                        sourceEventIdIndex
                                    ),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    validFrom = conversationStatement.getLong(validFromIndex),
                                    validTo = if (conversationStatement.isNull(validToIndex)) null else conversationStatement.getLong(
                                        validToIndex
                                    ),
                                    isCurrent = conversationStatement.getLong(isCurrentIndex).toInt() != 0,
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    // The statement is closed whether the loop finished or a getter threw partway
                    // through the list.
                    conversationStatement.close()
                }
            }

            // Uses the same mapping as classId 3, but the SQL also requires is_current = 1. Since
            // is_current is mapped with != 0, every entity returned here has isCurrent set to
            // true.
            4 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "\n        SELECT * FROM relationship_fact\n        WHERE conversation_id = ? AND is_current = 1 AND status = ?\n        ORDER BY updated_at DESC\n        "
                )
                try {
                    // arg is the conversation id. The second placeholder is again the literal
                    // "active", so a current fact with any other status is left out.
                    conversationStatement.bindText(1, arg)
                    conversationStatement.bindText(2, "active")
                    // The column lookups repeat those of classId 3 exactly. A schema change to
                    // relationship_fact must be applied alike in classId 3, 4 and 6.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val subjectCardIdIndex = conversationStatement.getColumnIndexOrThrow("subject_card_id")
                    val subjectNameIndex = conversationStatement.getColumnIndexOrThrow("subject_name")
                    val targetCardIdIndex = conversationStatement.getColumnIndexOrThrow("target_card_id")
                    val targetNameIndex = conversationStatement.getColumnIndexOrThrow("target_name")
                    val relationTypeIndex = conversationStatement.getColumnIndexOrThrow("relation_type")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    val confidenceIndex = conversationStatement.getColumnIndexOrThrow("confidence")
                    val sourceEventIdIndex = conversationStatement.getColumnIndexOrThrow("source_event_id")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val validFromIndex = conversationStatement.getColumnIndexOrThrow("valid_from")
                    val validToIndex = conversationStatement.getColumnIndexOrThrow("valid_to")
                    // is_current is still read back even though the WHERE clause fixes it at 1.
                    // This keeps entity construction identical to classId 3.
                    val isCurrentIndex = conversationStatement.getColumnIndexOrThrow("is_current")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                RelationshipFactEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    subjectCardId = if (conversationStatement.isNull(subjectCardIdIndex)) null else conversationStatement.getText(
                                        subjectCardIdIndex
                                    ),
                                    subjectName = conversationStatement.getText(subjectNameIndex),
                                    targetCardId = if (conversationStatement.isNull(targetCardIdIndex)) null else conversationStatement.getText(
                                        targetCardIdIndex
                                    ),
                                    targetName = conversationStatement.getText(targetNameIndex),
                                    relationType = conversationStatement.getText(relationTypeIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    confidence = conversationStatement.getDouble(confidenceIndex).toFloat(),
                                    sourceEventId = if (conversationStatement.isNull(sourceEventIdIndex)) null else conversationStatement.getText(
                                        sourceEventIdIndex
                                    ),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    validFrom = conversationStatement.getLong(validFromIndex),
                                    validTo = if (conversationStatement.isNull(validToIndex)) null else conversationStatement.getLong(
                                        validToIndex
                                    ),
                                    isCurrent = conversationStatement.getLong(isCurrentIndex).toInt() != 0,
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Removes every relationship fact of the conversation named by arg, whatever its
            // status or is_current value, because the WHERE clause checks only conversation_id.
            5 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("DELETE FROM relationship_fact WHERE conversation_id = ?")
                try {
                    conversationStatement.bindText(1, arg)
                    // This branch does not return a row count, so callers cannot tell from the
                    // result whether anything was deleted.
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                // Yields Unit, not the Boolean from step().
                Unit
            }

            // Here arg is a status value, not a conversation id. The query returns current facts
            // (is_current = 1) from every conversation whose status equals arg, newest update
            // first. For example, arg = "active" returns every current active fact in the table.
            6 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "SELECT * FROM relationship_fact WHERE is_current = 1 AND status = ? ORDER BY updated_at DESC"
                )
                try {
                    // arg fills the only placeholder, the status. This SQL has no conversation
                    // filter.
                    conversationStatement.bindText(1, arg)
                    // Columns are resolved as in classId 3 and 4, once per call and before any row
                    // is read.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val subjectCardIdIndex = conversationStatement.getColumnIndexOrThrow("subject_card_id")
                    val subjectNameIndex = conversationStatement.getColumnIndexOrThrow("subject_name")
                    val targetCardIdIndex = conversationStatement.getColumnIndexOrThrow("target_card_id")
                    val targetNameIndex = conversationStatement.getColumnIndexOrThrow("target_name")
                    val relationTypeIndex = conversationStatement.getColumnIndexOrThrow("relation_type")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    val confidenceIndex = conversationStatement.getColumnIndexOrThrow("confidence")
                    val sourceEventIdIndex = conversationStatement.getColumnIndexOrThrow("source_event_id")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val validFromIndex = conversationStatement.getColumnIndexOrThrow("valid_from")
                    val validToIndex = conversationStatement.getColumnIndexOrThrow("valid_to")
                    val isCurrentIndex = conversationStatement.getColumnIndexOrThrow("is_current")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // The list can mix facts from many conversations. Callers that need a single
                    // conversation must filter by conversationId themselves.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                RelationshipFactEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    subjectCardId = if (conversationStatement.isNull(subjectCardIdIndex)) null else conversationStatement.getText(
                                        subjectCardIdIndex
                                    ),
                                    subjectName = conversationStatement.getText(subjectNameIndex),
                                    targetCardId = if (conversationStatement.isNull(targetCardIdIndex)) null else conversationStatement.getText(
                                        targetCardIdIndex
                                    ),
                                    targetName = conversationStatement.getText(targetNameIndex),
                                    relationType = conversationStatement.getText(relationTypeIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    confidence = conversationStatement.getDouble(confidenceIndex).toFloat(),
                                    sourceEventId = if (conversationStatement.isNull(sourceEventIdIndex)) null else conversationStatement.getText(
                                        sourceEventIdIndex
                                    ),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    validFrom = conversationStatement.getLong(validFromIndex),
                                    validTo = if (conversationStatement.isNull(validToIndex)) null else conversationStatement.getLong(
                                        validToIndex
                                    ),
                                    isCurrent = conversationStatement.getLong(isCurrentIndex).toInt() != 0,
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Deletes every scene_state row of the conversation named by arg, whatever its status.
            7 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("DELETE FROM scene_state WHERE conversation_id = ?")
                try {
                    conversationStatement.bindText(1, arg)
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                Unit
            }

            // Returns the scene states of one conversation whose status is "active". The SQL has
            // no ORDER BY, so SQLite may return rows in any order, and the list order is not
            // guaranteed.
            8 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "SELECT * FROM scene_state WHERE conversation_id = ? AND status = ?"
                )
                try {
                    conversationStatement.bindText(1, arg)
                    // The literal "active" fills the second placeholder. arg only reaches the
                    // conversation_id comparison.
                    conversationStatement.bindText(2, "active")
                    // Eleven scene_state columns are resolved. classId 8, 9 and 10 use the same
                    // list, so a change to the table must be made in all three.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val timeLabelIndex = conversationStatement.getColumnIndexOrThrow("time_label")
                    val locationLabelIndex = conversationStatement.getColumnIndexOrThrow("location_label")
                    val situationSummaryIndex = conversationStatement.getColumnIndexOrThrow("situation_summary")
                    // present_character_names and physical_state_summary are each read as one text
                    // value and passed on without any parsing here.
                    val presentCharacterNamesIndex =
                        conversationStatement.getColumnIndexOrThrow("present_character_names")
                    val physicalStateSummaryIndex =
                        conversationStatement.getColumnIndexOrThrow("physical_state_summary")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // Builds one SceneStateEntity per matching row. The result is an empty list
                    // when the conversation has no active scene state.
                    buildList {
                        while (conversationStatement.step()) {
                            // sourceMessageId is the only nullable mapping for a scene. The labels
                            // and summaries are read as text without a NULL check.
                            add(
                                SceneStateEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    timeLabel = conversationStatement.getText(timeLabelIndex),
                                    locationLabel = conversationStatement.getText(locationLabelIndex),
                                    situationSummary = conversationStatement.getText(situationSummaryIndex),
                                    presentCharacterNames = conversationStatement.getText(presentCharacterNamesIndex),
                                    physicalStateSummary = conversationStatement.getText(physicalStateSummaryIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Looks up a scene state by its own id, given as arg, rather than by conversation. It
            // is returned only if its status is "active".
            9 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("SELECT * FROM scene_state WHERE id = ? AND status = ? LIMIT 1")
                try {
                    conversationStatement.bindText(1, arg)
                    conversationStatement.bindText(2, "active")
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val timeLabelIndex = conversationStatement.getColumnIndexOrThrow("time_label")
                    val locationLabelIndex = conversationStatement.getColumnIndexOrThrow("location_label")
                    val situationSummaryIndex = conversationStatement.getColumnIndexOrThrow("situation_summary")
                    val presentCharacterNamesIndex =
                        conversationStatement.getColumnIndexOrThrow("present_character_names")
                    val physicalStateSummaryIndex =
                        conversationStatement.getColumnIndexOrThrow("physical_state_summary")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // true means a row is loaded. false means no active row has that id, which the
                    // else branch handles.
                    if (conversationStatement.step()) {
                        // Built from the single loaded row, using the same mapping as classId 8
                        // and 10.
                        SceneStateEntity(
                            id = conversationStatement.getText(idIndex),
                            conversationId = conversationStatement.getText(conversationIdIndex),
                            branchPath = conversationStatement.getText(branchPathIndex),
                            sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                sourceMessageIdIndex
                            ),
                            status = conversationStatement.getText(statusIndex),
                            timeLabel = conversationStatement.getText(timeLabelIndex),
                            locationLabel = conversationStatement.getText(locationLabelIndex),
                            situationSummary = conversationStatement.getText(situationSummaryIndex),
                            presentCharacterNames = conversationStatement.getText(presentCharacterNamesIndex),
                            physicalStateSummary = conversationStatement.getText(physicalStateSummaryIndex),
                            updatedAt = conversationStatement.getLong(updatedAtIndex),
                        )
                    } else {
                        // null covers both a missing id and an existing id whose status is not
                        // "active". The result does not tell the two cases apart.
                        null
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Lists scene states from all conversations whose status equals arg, newest update
            // first. Unlike classId 8, arg is the status here, and there is no conversation
            // filter.
            10 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("SELECT * FROM scene_state WHERE status = ? ORDER BY updated_at DESC")
                try {
                    // arg is bound directly to status. For example, arg = "active" returns every
                    // active scene state in the table.
                    conversationStatement.bindText(1, arg)
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val timeLabelIndex = conversationStatement.getColumnIndexOrThrow("time_label")
                    val locationLabelIndex = conversationStatement.getColumnIndexOrThrow("location_label")
                    val situationSummaryIndex = conversationStatement.getColumnIndexOrThrow("situation_summary")
                    val presentCharacterNamesIndex =
                        conversationStatement.getColumnIndexOrThrow("present_character_names")
                    val physicalStateSummaryIndex =
                        conversationStatement.getColumnIndexOrThrow("physical_state_summary")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // Returns an empty list when no scene state has this status.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                SceneStateEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    timeLabel = conversationStatement.getText(timeLabelIndex),
                                    locationLabel = conversationStatement.getText(locationLabelIndex),
                                    situationSummary = conversationStatement.getText(situationSummaryIndex),
                                    presentCharacterNames = conversationStatement.getText(presentCharacterNamesIndex),
                                    physicalStateSummary = conversationStatement.getText(physicalStateSummaryIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Deletes every story_event row of the conversation named by arg, whatever its status.
            11 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("DELETE FROM story_event WHERE conversation_id = ?")
                try {
                    conversationStatement.bindText(1, arg)
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                Unit
            }

            // Lists the active story events of one conversation, newest first. It orders by
            // created_at rather than updated_at, so an event edited later keeps its place in the
            // list.
            12 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "\n        SELECT * FROM story_event\n        WHERE conversation_id = ? AND status = ?\n        ORDER BY created_at DESC\n        "
                )
                try {
                    conversationStatement.bindText(1, arg)
                    conversationStatement.bindText(2, "active")
                    // Nineteen columns are resolved. classId 13 repeats the same list, so both
                    // must change together if story_event changes.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    // message_node_id is read through isNull below, so a NULL there stays null in
                    // the entity.
                    val messageNodeIdIndex = conversationStatement.getColumnIndexOrThrow("message_node_id")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val titleIndex = conversationStatement.getColumnIndexOrThrow("title")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    // characters_involved is read as a single text value and passed on unparsed.
                    val charactersInvolvedIndex = conversationStatement.getColumnIndexOrThrow("characters_involved")
                    val locationLabelIndex = conversationStatement.getColumnIndexOrThrow("location_label")
                    // importance is read as a Long and narrowed to Int with toInt(). Values within
                    // Int range, such as 3, come through unchanged.
                    val importanceIndex = conversationStatement.getColumnIndexOrThrow("importance")
                    val eventTypeIndex = conversationStatement.getColumnIndexOrThrow("event_type")
                    // The embedding can be stored as a BLOB in embedding_blob, read with getBlob
                    // into a ByteArray, or as text in embedding_json. Each column is nullable and
                    // read separately, so a row may carry one, both or neither.
                    val embeddingBlobIndex = conversationStatement.getColumnIndexOrThrow("embedding_blob")
                    val embeddingJsonIndex = conversationStatement.getColumnIndexOrThrow("embedding_json")
                    val embeddingModelIdIndex = conversationStatement.getColumnIndexOrThrow("embedding_model_id")
                    // embedding_dimension is nullable and is narrowed from Long to Int only when
                    // it is present.
                    val embeddingDimensionIndex = conversationStatement.getColumnIndexOrThrow("embedding_dimension")
                    val createdAtIndex = conversationStatement.getColumnIndexOrThrow("created_at")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // story_start_time is read as text, unlike the numeric created_at and
                    // updated_at, so it holds whatever string was stored.
                    val storyStartTimeIndex = conversationStatement.getColumnIndexOrThrow("story_start_time")
                    // Builds one StoryEventEntity per row. The list keeps the created_at DESC
                    // order from the query.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                StoryEventEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    messageNodeId = if (conversationStatement.isNull(messageNodeIdIndex)) null else conversationStatement.getText(
                                        messageNodeIdIndex
                                    ),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    title = conversationStatement.getText(titleIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    charactersInvolved = conversationStatement.getText(charactersInvolvedIndex),
                                    locationLabel = conversationStatement.getText(locationLabelIndex),
                                    importance = conversationStatement.getLong(importanceIndex).toInt(),
                                    eventType = conversationStatement.getText(eventTypeIndex),
                                    embeddingBlob = if (conversationStatement.isNull(embeddingBlobIndex)) null else conversationStatement.getBlob(
                                        embeddingBlobIndex
                                    ),
                                    embeddingJson = if (conversationStatement.isNull(embeddingJsonIndex)) null else conversationStatement.getText(
                                        embeddingJsonIndex
                                    ),
                                    embeddingModelId = if (conversationStatement.isNull(embeddingModelIdIndex)) null else conversationStatement.getText(
                                        embeddingModelIdIndex
                                    ),
                                    embeddingDimension = if (conversationStatement.isNull(embeddingDimensionIndex)) null else conversationStatement.getLong(
                                        embeddingDimensionIndex
                                    ).toInt(),
                                    createdAt = conversationStatement.getLong(createdAtIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                    storyStartTime = conversationStatement.getText(storyStartTimeIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Uses the same mapping as classId 12, but across all conversations. arg is the status
            // to match, and events come back newest first.
            13 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "SELECT * FROM story_event WHERE status = ? ORDER BY created_at DESC"
                )
                try {
                    // With arg = "active", this returns every active event in the table. There is
                    // no conversation parameter.
                    conversationStatement.bindText(1, arg)
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val messageNodeIdIndex = conversationStatement.getColumnIndexOrThrow("message_node_id")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val titleIndex = conversationStatement.getColumnIndexOrThrow("title")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    val charactersInvolvedIndex = conversationStatement.getColumnIndexOrThrow("characters_involved")
                    val locationLabelIndex = conversationStatement.getColumnIndexOrThrow("location_label")
                    val importanceIndex = conversationStatement.getColumnIndexOrThrow("importance")
                    val eventTypeIndex = conversationStatement.getColumnIndexOrThrow("event_type")
                    val embeddingBlobIndex = conversationStatement.getColumnIndexOrThrow("embedding_blob")
                    val embeddingJsonIndex = conversationStatement.getColumnIndexOrThrow("embedding_json")
                    val embeddingModelIdIndex = conversationStatement.getColumnIndexOrThrow("embedding_model_id")
                    val embeddingDimensionIndex = conversationStatement.getColumnIndexOrThrow("embedding_dimension")
                    val createdAtIndex = conversationStatement.getColumnIndexOrThrow("created_at")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    val storyStartTimeIndex = conversationStatement.getColumnIndexOrThrow("story_start_time")
                    // For each matching row, the embedding blob and JSON are loaded into memory
                    // along with the rest of the event.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                StoryEventEntity(
                                    id = conversationStatement.getText(idIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    messageNodeId = if (conversationStatement.isNull(messageNodeIdIndex)) null else conversationStatement.getText(
                                        messageNodeIdIndex
                                    ),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    status = conversationStatement.getText(statusIndex),
                                    title = conversationStatement.getText(titleIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    charactersInvolved = conversationStatement.getText(charactersInvolvedIndex),
                                    locationLabel = conversationStatement.getText(locationLabelIndex),
                                    importance = conversationStatement.getLong(importanceIndex).toInt(),
                                    eventType = conversationStatement.getText(eventTypeIndex),
                                    embeddingBlob = if (conversationStatement.isNull(embeddingBlobIndex)) null else conversationStatement.getBlob(
                                        embeddingBlobIndex
                                    ),
                                    embeddingJson = if (conversationStatement.isNull(embeddingJsonIndex)) null else conversationStatement.getText(
                                        embeddingJsonIndex
                                    ),
                                    embeddingModelId = if (conversationStatement.isNull(embeddingModelIdIndex)) null else conversationStatement.getText(
                                        embeddingModelIdIndex
                                    ),
                                    embeddingDimension = if (conversationStatement.isNull(embeddingDimensionIndex)) null else conversationStatement.getLong(
                                        embeddingDimensionIndex
                                    ).toInt(),
                                    createdAt = conversationStatement.getLong(createdAtIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                    storyStartTime = conversationStatement.getText(storyStartTimeIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Lists the preference memories of one conversation that have is_active = 1 and status
            // "candidate", newest update first. The status is a literal in the SQL, so arg fills
            // the only placeholder.
            14 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "SELECT * FROM user_preference_memory WHERE conversation_id = ? AND is_active = 1 AND status = 'candidate' ORDER BY updated_at DESC"
                )
                try {
                    // arg is the conversation id. Rows that classId 15 has deactivated are
                    // excluded, because is_active must be 1.
                    conversationStatement.bindText(1, arg)
                    // Twenty columns are resolved. classId 16 repeats the same list for the same
                    // entity, so the two must change together.
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val scopeTypeIndex = conversationStatement.getColumnIndexOrThrow("scope_type")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val preferenceTypeIndex = conversationStatement.getColumnIndexOrThrow("preference_type")
                    val categoryIndex = conversationStatement.getColumnIndexOrThrow("category")
                    val preferenceIndex = conversationStatement.getColumnIndexOrThrow("preference")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    val evidenceIndex = conversationStatement.getColumnIndexOrThrow("evidence")
                    // positive_examples, negative_examples and signals are kept as raw text, one
                    // string each per row.
                    val positiveExamplesIndex = conversationStatement.getColumnIndexOrThrow("positive_examples")
                    val negativeExamplesIndex = conversationStatement.getColumnIndexOrThrow("negative_examples")
                    val signalsIndex = conversationStatement.getColumnIndexOrThrow("signals")
                    // strength and confidence are read as Double and narrowed to Float. Neither
                    // affects the order of this query, which sorts by updated_at alone.
                    val strengthIndex = conversationStatement.getColumnIndexOrThrow("strength")
                    val confidenceIndex = conversationStatement.getColumnIndexOrThrow("confidence")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val applicabilityIndex = conversationStatement.getColumnIndexOrThrow("applicability")
                    // source_message_id is the only column of this entity that is mapped to null
                    // on NULL.
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    // is_active is mapped with != 0. Because the WHERE clause requires 1, every
                    // entity returned here has isActive set to true.
                    val isActiveIndex = conversationStatement.getColumnIndexOrThrow("is_active")
                    val createdAtIndex = conversationStatement.getColumnIndexOrThrow("created_at")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // Returns an empty list when the conversation has no active candidate
                    // preference.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                UserPreferenceMemoryEntity(
                                    id = conversationStatement.getText(idIndex),
                                    scopeType = conversationStatement.getText(scopeTypeIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    preferenceType = conversationStatement.getText(preferenceTypeIndex),
                                    category = conversationStatement.getText(categoryIndex),
                                    preference = conversationStatement.getText(preferenceIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    evidence = conversationStatement.getText(evidenceIndex),
                                    positiveExamples = conversationStatement.getText(positiveExamplesIndex),
                                    negativeExamples = conversationStatement.getText(negativeExamplesIndex),
                                    signals = conversationStatement.getText(signalsIndex),
                                    strength = conversationStatement.getDouble(strengthIndex).toFloat(),
                                    confidence = conversationStatement.getDouble(confidenceIndex).toFloat(),
                                    status = conversationStatement.getText(statusIndex),
                                    applicability = conversationStatement.getText(applicabilityIndex),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    isActive = conversationStatement.getLong(isActiveIndex).toInt() != 0,
                                    createdAt = conversationStatement.getLong(createdAtIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Deactivates one preference memory by id while leaving the row in the table with
            // is_active = 0. classId 14 and 16 then stop returning it, but classId 17 still
            // deletes it.
            15 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "UPDATE user_preference_memory SET is_active = 0 WHERE id = ?"
                )
                try {
                    // arg is the memory's id here, not a conversation id. An id that matches no
                    // row updates nothing and raises no error.
                    conversationStatement.bindText(1, arg)
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                // Yields Unit rather than the Boolean from step().
                Unit
            }

            // Lists the conversation's preferences with is_active = 1 and status "active",
            // strongest first. Ties on strength are broken by higher confidence, then by the most
            // recent update. For example, (strength 0.9, confidence 0.4) comes before (0.8, 0.99),
            // and two rows at (0.8, 0.7) are ordered by updated_at descending.
            16 -> {
                val conversationStatement = (p1 as SQLiteConnection).prepare(
                    "SELECT * FROM user_preference_memory WHERE conversation_id = ? AND is_active = 1 AND status = 'active' ORDER BY strength DESC, confidence DESC, updated_at DESC"
                )
                try {
                    // The only placeholder is conversation_id. Status "active" is fixed in the SQL
                    // text, so this branch always selects active preferences.
                    conversationStatement.bindText(1, arg)
                    val idIndex = conversationStatement.getColumnIndexOrThrow("id")
                    val scopeTypeIndex = conversationStatement.getColumnIndexOrThrow("scope_type")
                    val conversationIdIndex = conversationStatement.getColumnIndexOrThrow("conversation_id")
                    val branchPathIndex = conversationStatement.getColumnIndexOrThrow("branch_path")
                    val preferenceTypeIndex = conversationStatement.getColumnIndexOrThrow("preference_type")
                    val categoryIndex = conversationStatement.getColumnIndexOrThrow("category")
                    val preferenceIndex = conversationStatement.getColumnIndexOrThrow("preference")
                    val summaryIndex = conversationStatement.getColumnIndexOrThrow("summary")
                    val evidenceIndex = conversationStatement.getColumnIndexOrThrow("evidence")
                    val positiveExamplesIndex = conversationStatement.getColumnIndexOrThrow("positive_examples")
                    val negativeExamplesIndex = conversationStatement.getColumnIndexOrThrow("negative_examples")
                    val signalsIndex = conversationStatement.getColumnIndexOrThrow("signals")
                    // strength is read into the entity and is also the first sort key of the
                    // query.
                    val strengthIndex = conversationStatement.getColumnIndexOrThrow("strength")
                    val confidenceIndex = conversationStatement.getColumnIndexOrThrow("confidence")
                    val statusIndex = conversationStatement.getColumnIndexOrThrow("status")
                    val applicabilityIndex = conversationStatement.getColumnIndexOrThrow("applicability")
                    val sourceMessageIdIndex = conversationStatement.getColumnIndexOrThrow("source_message_id")
                    // As in classId 14, the WHERE clause forces is_active to 1, so isActive is
                    // true for every result.
                    val isActiveIndex = conversationStatement.getColumnIndexOrThrow("is_active")
                    val createdAtIndex = conversationStatement.getColumnIndexOrThrow("created_at")
                    val updatedAtIndex = conversationStatement.getColumnIndexOrThrow("updated_at")
                    // The list keeps the three-key order from the SQL.
                    buildList {
                        while (conversationStatement.step()) {
                            add(
                                UserPreferenceMemoryEntity(
                                    id = conversationStatement.getText(idIndex),
                                    scopeType = conversationStatement.getText(scopeTypeIndex),
                                    conversationId = conversationStatement.getText(conversationIdIndex),
                                    branchPath = conversationStatement.getText(branchPathIndex),
                                    preferenceType = conversationStatement.getText(preferenceTypeIndex),
                                    category = conversationStatement.getText(categoryIndex),
                                    preference = conversationStatement.getText(preferenceIndex),
                                    summary = conversationStatement.getText(summaryIndex),
                                    evidence = conversationStatement.getText(evidenceIndex),
                                    positiveExamples = conversationStatement.getText(positiveExamplesIndex),
                                    negativeExamples = conversationStatement.getText(negativeExamplesIndex),
                                    signals = conversationStatement.getText(signalsIndex),
                                    strength = conversationStatement.getDouble(strengthIndex).toFloat(),
                                    confidence = conversationStatement.getDouble(confidenceIndex).toFloat(),
                                    status = conversationStatement.getText(statusIndex),
                                    applicability = conversationStatement.getText(applicabilityIndex),
                                    sourceMessageId = if (conversationStatement.isNull(sourceMessageIdIndex)) null else conversationStatement.getText(
                                        sourceMessageIdIndex
                                    ),
                                    isActive = conversationStatement.getLong(isActiveIndex).toInt() != 0,
                                    createdAt = conversationStatement.getLong(createdAtIndex),
                                    updatedAt = conversationStatement.getLong(updatedAtIndex),
                                )
                            )
                        }
                    }
                } finally {
                    conversationStatement.close()
                }
            }

            // Deletes every preference memory of the conversation, whether active, deactivated or
            // candidate, because only conversation_id is checked.
            17 -> {
                val conversationStatement =
                    (p1 as SQLiteConnection).prepare("DELETE FROM user_preference_memory WHERE conversation_id = ?")
                try {
                    conversationStatement.bindText(1, arg)
                    conversationStatement.step()
                } finally {
                    conversationStatement.close()
                }
                Unit
            }

            18 -> {
                // p1 must be a Settings here. Any other type makes this cast throw
                // ClassCastException.
                val settings = p1 as Settings
                // copy returns a new Settings and leaves p1 unchanged. map always builds a new
                // assistants list, even when no assistant held the skill.
                settings.copy(
                    assistants = settings.assistants.map { assistant ->
                        if (assistant.enabledSkills.contains(arg)) {
                            // An assistant that lists arg in enabledSkills gets a copy with arg
                            // subtracted from that collection.
                            assistant.copy(enabledSkills = assistant.enabledSkills - arg)
                        } else {
                            // An assistant without the skill is reused as the same instance, so
                            // only changed assistants become new objects.
                            assistant
                        }
                    }
                )
            }

            else -> (p1 as Settings).copy(
                webServerJwtEnabled = (p1 as Settings).webServerJwtEnabled && arg.isNotBlank(),
                webServerAccessPassword = arg
            )
        }
    }
}
