package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.StoryPromptProfile
import me.quanebex.rikkahub.data.model.StoryPromptSection

/**
 * What [buildStoryPromptSections] made for one turn: the assistant's [profile], the prompt
 * sections by descending priority ([dynamicSections], empty in legacy mode), and the character
 * cards and lorebook facts that the recent messages brought up.
 */
data class StoryPromptBuildResult(
    val profile: StoryPromptProfile,
    val dynamicSections: List<StoryPromptSection>,
    val activeCharacters: List<CharacterCard>,
    val triggeredFacts: List<LorebookFact>,
)
