package me.quanebex.rikkahub.service

/**
 * The chapter work of a conversation, as the chat page's chapter bubble shows it (session only,
 * never stored): a summary or goal draft in progress, the goal judged reached after a reply, a
 * goal draft waiting to be taken, the chapter just ended, or what failed.
 */
sealed class ChapterProgressStatus {

    data object Idle : ChapterProgressStatus()

    data class Working(
        val label: String,
    ) : ChapterProgressStatus()

    data class GoalReached(
        val reason: String,
    ) : ChapterProgressStatus()

    data class DraftReady(
        val goal: String,
    ) : ChapterProgressStatus()

    data class Completed(
        val chapterIndex: Int,
        val title: String,
        val summary: String,
    ) : ChapterProgressStatus()

    data class Failed(
        val reason: String,
    ) : ChapterProgressStatus()
}
