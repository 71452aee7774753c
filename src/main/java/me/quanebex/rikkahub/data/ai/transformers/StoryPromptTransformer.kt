/*
 * Builds extra prompt text for a chat request and splices it into the message list through
 * applyInjections. The assistant's story prompt profile picks one of two paths. The non-legacy
 * path merges built story sections into one injection after the system prompt. The legacy path
 * collects enabled mode injections, triggered lorebook entries and keyword-matched character
 * cards. characterCardPromptContent supplies a card's default text when the context holds no
 * dynamic text for it, and the input messages come back unchanged when nothing is selected.
 */
package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.InjectionPosition
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.model.StoryPromptSectionType
import me.quanebex.rikkahub.data.model.extractContextForMatching
import me.quanebex.rikkahub.data.model.isTriggered
import me.quanebex.rikkahub.data.model.storyPromptProfile

object StoryPromptTransformer : InputMessageTransformer {

    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> {
        val assistant = ctx.assistant
        val settings = ctx.settings
        val modeInjections = settings.modeInjections
        val lorebooks = settings.lorebooks
        val activeModeIds = ctx.modeInjectionIds
        val activeLorebookIds = ctx.lorebookIds
        val dynamicContents = ctx.dynamicContents
        val characterCards = ctx.characterCards
        val memoryContext = ctx.memoryContext
        val plannerOutput = ctx.plannerOutput

        // The non-legacy path returns before any legacy selection, so the mode, lorebook and card
        // filters below never run for it; it passes the conversation's mode and lorebook ids as
        // given, without the allowConversationPromptInjection switch.
        val profile = storyPromptProfile(assistant)
        if (!profile.legacyMode) {
            val spec = buildStoryPromptSections(
                messages = messages,
                assistant = assistant,
                modeInjections = modeInjections,
                lorebooks = lorebooks,
                allowedModeIds = activeModeIds,
                allowedLorebookIds = activeLorebookIds,
                dynamicContents = dynamicContents,
                characterCards = characterCards,
                context = memoryContext,
                output = plannerOutput,
            )
            // Engine rule sections are dropped and the rest are joined with a blank line, so
            // sections "A" and "B" give "A\n\nB".
            val combined = spec.dynamicSections
                .filter { it.type != StoryPromptSectionType.EngineRules }
                .joinToString("\n\n") { it.content }
            if (combined.isBlank()) return messages
            // The whole structure goes in as a single mode injection after the system prompt, with
            // the largest possible Int priority.
            return applyInjections(
                messages = messages,
                injections = mapOf(
                    InjectionPosition.AFTER_SYSTEM_PROMPT to listOf(
                        PromptInjection.ModeInjection(
                            name = "Story Prompt Structure",
                            position = InjectionPosition.AFTER_SYSTEM_PROMPT,
                            priority = Int.MAX_VALUE,
                            content = combined,
                        )
                    )
                )
            )
        }

        val selected = mutableListOf<PromptInjection>()
        // When the assistant allows per-conversation injection, the ids chosen in the conversation
        // win; otherwise only the assistant's own configured ids count, and the next line applies
        // the same rule to lorebook ids.
        val effectiveModeIds = if (assistant.allowConversationPromptInjection) activeModeIds else assistant.modeInjectionIds
        val effectiveLorebookIds = if (assistant.allowConversationPromptInjection) activeLorebookIds else assistant.lorebookIds

        modeInjections
            .filter { it.enabled && it.id in effectiveModeIds }
            .forEach(selected::add)

        if (lorebooks.isNotEmpty()) {
            // System messages are excluded, so triggers are checked only against the conversation
            // turns.
            val nonSystemMessages = messages.filter { it.role != MessageRole.SYSTEM }
            lorebooks
                .filter { it.enabled && it.id in effectiveLorebookIds }
                .forEach { lorebook ->
                    lorebook.entries.forEach { entry ->
                        val contextText = extractContextForMatching(entry.scanDepth, nonSystemMessages)
                        if (!isTriggered(entry, contextText)) return@forEach
                        // Dynamic text, keyed by the entry id as a string, replaces the entry's
                        // content only when the entry is marked dynamic and the text is non-blank;
                        // in every other case the stored entry is kept.
                        val resolvedEntry = dynamicContents[entry.id.toString()]?.let { dynamicContent ->
                            if (!entry.dynamic || dynamicContent.isBlank()) entry else entry.copy(content = dynamicContent)
                        } ?: entry
                        selected.add(resolvedEntry)
                    }
                }
        }

        if (characterCards.isNotEmpty()) {
            val nonSystemMessages = messages.filter { it.role != MessageRole.SYSTEM }
            characterCards.filter { it.enabled }.forEach { card ->
                val matchKeywords = card.keywords.ifEmpty { listOf(card.name) + card.aliases }
                if (matchKeywords.isEmpty()) return@forEach
                val contextText = extractContextForMatching(card.scanDepth, nonSystemMessages)
                // Matching is a case-insensitive substring test, so keyword "mia" also fires on
                // "Mia's" or "Tamia".
                if (!matchKeywords.any { contextText.contains(it, ignoreCase = true) }) return@forEach

                // Card text is looked up under "cc_" plus the card id, a key space apart from
                // lorebook entries; unlike entries, any value present is used, even a blank one.
                val dynamicContent = dynamicContents["cc_${card.id}"] ?: characterCardPromptContent(card)

                // Each matched card becomes a regex-style injection after the system prompt, sent
                // with the USER role at depth 4, marked dynamic and carrying a prompt that names
                // the card.
                selected.add(
                    PromptInjection.RegexInjection(
                        id = card.id,
                        name = card.name,
                        enabled = card.enabled,
                        position = InjectionPosition.AFTER_SYSTEM_PROMPT,
                        content = dynamicContent,
                        injectDepth = 4,
                        role = MessageRole.USER,
                        keywords = matchKeywords,
                        scanDepth = card.scanDepth,
                        caseSensitive = false,
                        dynamic = true,
                        dynamicPrompt = "Update character card for ${card.name}",
                    )
                )
            }
        }

        if (selected.isEmpty()) return messages

        // sortedByDescending is stable and groupBy keeps order, so each position's list runs from
        // highest priority down, and ties keep selection order: modes, then lorebook entries, then
        // cards.
        return applyInjections(
            messages = messages,
            injections = selected.sortedByDescending { it.priority }.groupBy { it.position }
        )
    }
}

/**
 * The text a character card injects when no dynamic text stands for it: each non-blank field
 * under its own header, e.g. "[A - Profile]\n...\n\n[A - Outfit]\n...\n".
 */
internal fun characterCardPromptContent(card: CharacterCard): String = buildString {
    if (card.fixedContent.isNotBlank()) {
        append("[${card.name} - Profile]\n")
        append(card.fixedContent)
        append('\n')
    }
    if (card.relationshipContent.isNotBlank()) {
        // A newline is added only when earlier text exists, so sections are parted by a blank line
        // and the result never starts with one; each section ends in a newline, and a card whose
        // fields are all blank yields an empty string.
        if (isNotEmpty()) append('\n')
        append("[${card.name} - Long-term Relationships]\n")
        append(card.relationshipContent)
        append('\n')
    }
    if (card.outfitContent.isNotBlank()) {
        if (isNotEmpty()) append('\n')
        append("[${card.name} - Outfit]\n")
        append(card.outfitContent)
        append('\n')
    }
    if (card.mentalContent.isNotBlank()) {
        if (isNotEmpty()) append('\n')
        append("[${card.name} - Mental State]\n")
        append(card.mentalContent)
        append('\n')
    }
    if (card.dynamicContent.isNotBlank()) {
        if (isNotEmpty()) append('\n')
        append("[${card.name} - Last Seen Snapshot]\n")
        append(card.dynamicContent)
        append('\n')
    }
}
