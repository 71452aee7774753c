package me.quanebex.rikkahub.ui.pages.extensions

/**
 * One snapshot of the workbench: every conversation's story memory as display rows. The page
 * narrows it to one conversation with [copy].
 */
data class StoryMemoryWorkbenchState(
    val isLoading: Boolean,
    val conversations: List<StoryMemoryConversationSummary>,
    val sceneItems: List<StoryMemorySceneItem>,
    val relationshipItems: List<StoryMemoryRelationshipItem>,
    val storyEvents: List<StoryMemoryEventItem>,
    val chapters: List<BookChapterItem>,
    val chapterIntents: List<StoryMemoryChapterIntentItem>,
    val userPreferences: List<StoryMemoryPreferenceItem>,
    val pendingItems: List<StoryMemoryPendingItem>,
    val characterCards: List<StoryMemoryCharacterCardItem>,
    val characterCardsEnabled: Boolean,
    val characterCardsEnabledByConversation: Map<String, Boolean>,
    val storyEpoch: String,
    val currentStoryTime: String,
    val currentLocation: String,
)
