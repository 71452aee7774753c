package me.quanebex.rikkahub.data.ai.transformers

import android.content.Context
import kotlin.uuid.Uuid
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.model.StoryPlannerOutput

/**
 * What the transformers of one request may read: the app [context], the [settings] and
 * [assistant] in force, the chat [model], and the [providerManager] for steps that ask a model
 * themselves.
 *
 * The rest is the conversation's story state: the mode injections and lorebooks it selected
 * ([modeInjectionIds], [lorebookIds]; used when the assistant allows conversation-level
 * injection), the generated texts of dynamic injections by id ([dynamicContents], character cards
 * under "cc_<card id>"), its [characterCards], and the story [memoryContext] and [plannerOutput]
 * of this turn, null when there are none.
 */
data class TransformContext(
    val context: Context,
    val settings: Settings,
    val assistant: Assistant,
    val model: Model,
    val providerManager: ProviderManager,
    val modeInjectionIds: Set<Uuid> = emptySet(),
    val lorebookIds: Set<Uuid> = emptySet(),
    val dynamicContents: Map<String, String> = emptyMap(),
    val characterCards: List<CharacterCard> = emptyList(),
    val memoryContext: StoryMemoryPromptContext? = null,
    val plannerOutput: StoryPlannerOutput? = null,
)
