package me.quanebex.rikkahub.data.model

/**
 * The story prompt profile of [assistant]'s [Assistant.storyMode]: [StoryMode.LEGACY] gets the
 * legacy profile (plain injections, no prompt structure); the interactive-novel and custom modes
 * get the interactive-novel structure.
 */
fun storyPromptProfile(assistant: Assistant): StoryPromptProfile = when (assistant.storyMode) {
    StoryMode.LEGACY -> StoryPromptProfiles.Legacy
    StoryMode.INTERACTIVE_NOVEL, StoryMode.CUSTOM -> StoryPromptProfiles.resolve("interactive_novel_v1")
}

/**
 * The engine rules of [assistant]'s story prompt: a non-blank [engineOverride] first, then, in
 * [StoryMode.CUSTOM], the assistant's own non-blank [Assistant.storyEnginePrompt], else the
 * profile's default.
 */
fun resolveStoryEnginePrompt(assistant: Assistant, engineOverride: String?): String =
    engineOverride?.takeIf { it.isNotBlank() }
        ?: assistant.storyEnginePrompt.takeIf { assistant.storyMode == StoryMode.CUSTOM && it.isNotBlank() }
        ?: storyPromptProfile(assistant).defaultEnginePrompt
