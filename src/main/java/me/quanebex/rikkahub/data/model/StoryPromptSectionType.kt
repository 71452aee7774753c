/*
 * Serializable set of prompt section kinds; kotlinx stores enum constants by name, so renaming one
 * breaks saved data.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class StoryPromptSectionType {
    EngineRules,
    ToolInstructions,
    OutputProtocol,

    StoryPlan,
    StyleRules,

    SceneFacts,
    ActiveCharacters,

    LorebookFacts,

    ModeOverlay,
}
