/*
 * Maps the Room table book_chapter, where each row records one chapter of a conversation on a
 * given branch path. A row's title, summary, goal, message range, status and timestamps are stored
 * as plain columns, and a secondary constructor builds a first-state row from just its ids, index,
 * start message and times.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a conversation row also deletes its chapters through CASCADE. The composite index
 * serves lookups that filter on conversation_id first, then optionally branch_path, then status.
 */
@Entity(
    tableName = "book_chapter",
    foreignKeys = [
        ForeignKey(
            entity = ConversationEntity::class,
            parentColumns = ["id"],
            childColumns = ["conversation_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("conversation_id", "branch_path", "status")],
)
/**
 * The start and end message ids carry no foreign key, so Room does not check them against any
 * other table.
 */
data class BookChapterEntity(
    @PrimaryKey
    @ColumnInfo("id")
    val id: String,
    @ColumnInfo("conversation_id")
    val conversationId: String,
    @ColumnInfo("branch_path")
    val branchPath: String,
    @ColumnInfo("chapter_index")
    val chapterIndex: Int,
    @ColumnInfo("title")
    val title: String,
    @ColumnInfo("summary")
    val summary: String,
    @ColumnInfo("goal")
    val goal: String,
    @ColumnInfo("start_message_id")
    val startMessageId: String?,
    @ColumnInfo("end_message_id")
    val endMessageId: String?,
    @ColumnInfo("status")
    val status: String,
    @ColumnInfo("created_at")
    val createdAt: Long,
    @ColumnInfo("completed_at")
    val completedAt: Long?,
    @ColumnInfo("updated_at")
    val updatedAt: Long,
) {
    // Starts a new, empty chapter in the "active" state
    constructor(
        chapterIndex: Int,
        createdAt: Long,
        updatedAt: Long,
        id: String,
        conversationId: String,
        branchPath: String,
        startMessageId: String?,
    ) : this(
        id = id,
        conversationId = conversationId,
        branchPath = branchPath,
        chapterIndex = chapterIndex,
        title = "",
        summary = "",
        goal = "",
        startMessageId = startMessageId,
        endMessageId = null,
        status = "active",
        createdAt = createdAt,
        completedAt = null,
        updatedAt = updatedAt,
    )
}
