package me.quanebex.rikkahub.service

/**
 * What a story-memory reset deletes for a conversation (the reset dialog's choices).
 */
enum class StoryMemoryResetScope {
    RELATIONSHIPS,
    EVENTS,
    SCENES,
    CHAPTER_INTENTS,
    USER_PROFILES;

    companion object {
        /** Every scope: what the reset dialog starts with. */
        val defaultScopes: Set<StoryMemoryResetScope> = entries.toSet()
    }
}
