package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored conversation. The table keeps Room's default name, ConversationEntity. Lists and
 * maps (nodes, suggestions, injection and lorebook ids, prompt states, character cards, the story
 * memory archive and context summaries) are stored as JSON text.
 */
@Entity
data class ConversationEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("assistant_id") val assistantId: String,
    val title: String,
    val nodes: String,
    @ColumnInfo("create_at") val createAt: Long,
    @ColumnInfo("update_at") val updateAt: Long,
    val suggestions: String,
    @ColumnInfo("is_pinned") val isPinned: Boolean,
    @ColumnInfo("custom_system_prompt") val customSystemPrompt: String,
    @ColumnInfo("mode_injection_ids") val modeInjectionIds: String,
    @ColumnInfo("lorebook_ids") val lorebookIds: String,
    @ColumnInfo("dynamic_prompt_states") val dynamicPromptStates: String,
    @ColumnInfo("character_cards_enabled") val characterCardsEnabled: Boolean,
    @ColumnInfo("character_cards") val characterCards: String,
    @ColumnInfo("story_memory_archive") val storyMemoryArchive: String,
    @ColumnInfo("story_context_summaries") val storyContextSummaries: String,
    @ColumnInfo("story_epoch") val storyEpoch: String,
    @ColumnInfo("current_story_time") val currentStoryTime: String,
    @ColumnInfo("current_location") val currentLocation: String,
)
