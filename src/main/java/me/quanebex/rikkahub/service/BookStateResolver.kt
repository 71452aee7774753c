package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository

/**
 * Resolves a book's story state from the story-memory repositories; [StoryMemoryUpdateHandler]
 * is built with it. It must not ask for the handler in turn.
 */
class BookStateResolver(
    private val sceneStateRepository: SceneStateRepository,
    private val relationshipFactRepository: RelationshipFactRepository,
    private val storyEventRepository: StoryEventRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
)
