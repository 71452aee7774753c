package me.quanebex.rikkahub.service

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.data.model.ClarificationUndoRecord
import me.quanebex.rikkahub.data.model.Conversation

/**
 * The live state of one conversation in [ChatService]: the conversation as it changes ([state],
 * streamed replies included) and its running generation ([generationJob]). [ChatService] keeps a
 * session while a page or a task refers to it or a generation runs, and releases it when it is
 * idle.
 *
 * @property loadJob reads the stored conversation into [state]; work on the conversation joins it
 * first.
 */
class ConversationSession(
    initial: Conversation,
) {
    val state = MutableStateFlow(initial)

    val generationJob = MutableStateFlow<Job?>(null)

    var loadJob: Job? = null

    /** The story-memory update or scan of the conversation, as the chat page and workbench show it. */
    val storyMemoryUpdateStatus = MutableStateFlow<StoryMemoryUpdateStatus>(StoryMemoryUpdateStatus.Idle)

    /** The running story-memory scan or timeline maintenance, which the workbench can stop. */
    var storyMemoryScanJob: Job? = null

    /** A story-memory scan or timeline maintenance runs. */
    val isStoryMemoryScanning: Boolean
        get() = storyMemoryScanJob?.isActive == true
    /** The automatic character-card update (the chat page's bubble; the workbench page reads it too). */
    val characterCardUpdateStatus = MutableStateFlow<CharacterCardUpdateStatus>(CharacterCardUpdateStatus.Idle)

    /** The review of what a character-card update left undecided. */
    val characterCardReviewStatus = MutableStateFlow<CharacterCardReviewStatus>(CharacterCardReviewStatus.Idle)

    /** The update of the dynamic texts (lorebook entries and cards) after a reply. */
    val dynamicPromptUpdateStatus = MutableStateFlow<DynamicPromptUpdateStatus>(DynamicPromptUpdateStatus.Idle)

    /** The stage of the story turn (outside the LEGACY story mode): planning, writing, suggesting, done or failed. */
    val storyGenerationStatus = MutableStateFlow<StoryGenerationStatus>(StoryGenerationStatus.Idle)

    /** The clarification agent's question, edit draft or result (session only, never stored). */
    val profileClarificationStatus = MutableStateFlow<ProfileClarificationStatus>(ProfileClarificationStatus.Idle)

    /** The clarification agent's switches, pacing, guidance and dialogue records (session only). */
    val clarificationAgentState = MutableStateFlow(ClarificationAgentState())

    /** The applied clarification edits that can be undone, newest first (session only). */
    val clarificationUndoStack = MutableStateFlow<List<ClarificationUndoRecord>>(emptyList())

    /** The chapter's summary, goal check or goal draft (session only). */
    val chapterProgressStatus = MutableStateFlow<ChapterProgressStatus>(ChapterProgressStatus.Idle)

    /** How many pages and tasks hold this session. */
    internal val references = AtomicInteger(0)

    /** No one holds the session, and no generation or story-memory scan runs. */
    val isIdle: Boolean
        get() = references.get() <= 0 && generationJob.value == null && !isStoryMemoryScanning
}
