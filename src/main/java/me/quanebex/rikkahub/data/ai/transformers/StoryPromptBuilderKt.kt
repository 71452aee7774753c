/*
 * Assembles the story-mode prompt for an assistant as a list of prioritized text sections. It
 * first selects the mode injections and lorebooks in scope, collects the lorebook entries
 * triggered by the conversation, and works out which character cards are active from recent text
 * and the stored list of characters present in the scene. Unless the profile is in legacy mode, it
 * then builds fixed, optional and scene-derived sections, drops blank ones and sorts them by
 * descending priority. The helpers split names into variants, shorten text to a character budget,
 * and decide whether a scene character is backed by recent messages, so stale scene summaries are
 * left out.
 */
package me.quanebex.rikkahub.data.ai.transformers

import java.util.Locale
import kotlin.uuid.Uuid

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.data.model.StoryPromptSection
import me.quanebex.rikkahub.data.model.StoryPromptSectionType
import me.quanebex.rikkahub.data.model.extractContextForMatching
import me.quanebex.rikkahub.data.model.isTriggered
import me.quanebex.rikkahub.data.model.resolveStoryEnginePrompt
import me.quanebex.rikkahub.data.model.storyPromptProfile
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * Returns the profile, the ordered sections, the active character cards and the triggered lorebook
 * facts. In legacy mode the section list is empty, but characters and facts are still computed and
 * returned. Matching never sees system messages, and "recent" always means the last 8 non-system
 * messages.
 */
internal fun buildStoryPromptSections(
    messages: List<UIMessage>,
    assistant: Assistant,
    modeInjections: List<PromptInjection.ModeInjection>,
    lorebooks: List<Lorebook>,
    allowedModeIds: Set<Uuid>,
    allowedLorebookIds: Set<Uuid>,
    dynamicContents: Map<String, String>,
    characterCards: List<CharacterCard>,
    engineOverride: String? = null,
    context: StoryMemoryPromptContext? = null,
    output: StoryPlannerOutput? = null
): StoryPromptBuildResult {
    val profile = storyPromptProfile(assistant)
    val conversationMessages = messages.filterNot { it.role == MessageRole.SYSTEM }
    // When conversation-level injection is allowed, the caller's allowed ids replace the
    // assistant's own configured ids entirely. Otherwise allowedModeIds is ignored. Lorebook
    // selection below follows the same rule.
    val activeModeIds = if (assistant.allowConversationPromptInjection) {
        allowedModeIds
    } else {
        assistant.modeInjectionIds
    }
    // Sorting by descending priority also fixes the order of the overlays inside the joined
    // mode_overlay section.
    val activeModeInjections = modeInjections
        .filter { it.enabled && it.id in activeModeIds }
        .sortedByDescending { it.priority }
    val activeLorebookIds = if (assistant.allowConversationPromptInjection) {
        allowedLorebookIds
    } else {
        assistant.lorebookIds
    }
    val activeLorebooks = lorebooks.filter { it.enabled && it.id in activeLorebookIds }
    // Each entry is tested against its own scanDepth window of the conversation. A dynamic entry
    // uses its non-blank value from dynamicContents, looked up by the entry id string, and
    // otherwise falls back to its static content. Entries whose text is blank are skipped, and the
    // rest are capped at 320 characters.
    val activeFacts = buildList {
        activeLorebooks.forEach { lorebook ->
            val matchedEntries = lorebook.entries
                .filter { entry ->
                    isTriggered(entry, extractContextForMatching(entry.scanDepth, conversationMessages))
                }
            matchedEntries.forEach { entry ->
                val content = dynamicContents[entry.id.toString()]
                    ?.takeIf { entry.dynamic && it.isNotBlank() }
                    ?: entry.content
                if (content.isNotBlank()) {
                    add(
                        LorebookFact(
                            lorebookName = lorebook.name.ifBlank { "Unnamed Lorebook" },
                            entryName = entry.name.ifBlank { "Unnamed Fact" },
                            content = compactFactText(320, content)
                        )
                    )
                }
            }
        }
    }

    // Fallback match text for cards whose scanDepth window comes back blank.
    val recentContext = conversationMessages.takeLast(8)
        .joinToString("\n") { it.extractText() }
    val sceneState = context?.sceneState
    // The presence list is stored as a JSON array string. A blank value or "[]" counts as absent,
    // and malformed JSON yields an empty list instead of an exception.
    val rawPresentNames = sceneState?.presentCharacterNames
        ?.takeUnless { it.isBlank() || it == "[]" }
    val presentCharacterNames =
        (rawPresentNames
            ?.let {
                runCatching { jsonInstant.decodeFromString<List<String>>(it) }
                    .getOrDefault(emptyList())
            }
            .orEmpty())
            .map { it
                .trim()
                .replace(Regex("[（(][^）)]*[）)]"), "")
                .trim()
                .lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .toSet()
    // An enabled card is active if any of its name, aliases or keywords occurs in the match text,
    // or if its trimmed, lowercased name is in the presence set. The card name itself is not
    // stripped of brackets before that lookup.
    val activeCharacters = characterCards
        .filter { it.enabled }
        .filter { card ->
            val matchText = extractContextForMatching(card.scanDepth, conversationMessages)
                .ifBlank { recentContext }
            val names = buildList {
                add(card.name)
                addAll(card.aliases)
                addAll(card.keywords)
            }.map { it.trim() }
                .filter { value ->
                    val trimmed = value.trim()
                    // Pronouns and generic forms of address would match almost any text
                    when {
                        trimmed.isBlank() -> false
                        // The card's own name is checked first, so it survives the blocklist below
                        // whenever it has at least 2 characters. The blocklist and the length rule
                        // only filter aliases and keywords.
                        trimmed == card.name.trim() -> trimmed.length >= 2
                        trimmed.length < 2 -> false
                        trimmed in setOf("她", "他", "它", "你", "我", "我们", "他们", "她们", "这个", "那个", "小姐", "先生", "女士") -> false
                        else -> true
                    }
                }
                .distinct()
            // This is a case-insensitive substring test, so a short alias also matches inside
            // longer words.
            val matchedByName = names.any { matchText.contains(it, ignoreCase = true) }
            val matchedByPresence = card.name.trim().lowercase(Locale.ROOT) in presentCharacterNames
            matchedByName || matchedByPresence
        }

    // Returning here skips all section building while keeping the character and fact results.
    if (profile.legacyMode) {
        return StoryPromptBuildResult(
            profile = profile,
            dynamicSections = emptyList(),
            activeCharacters = activeCharacters,
            triggeredFacts = activeFacts
        )
    }

    // Priorities run from 700 down to 100, and each section has its own value, so the order after
    // sorting is fixed. Sections whose content is blank, for example an empty profile protocol or
    // style rules, are dropped after the list is built.
    val sections = buildList {
        add(
            StoryPromptSection(
                type = StoryPromptSectionType.EngineRules,
                key = "story_engine_rules",
                content = resolveStoryEnginePrompt(assistant, engineOverride),
                priority = 700
            )
        )
        // Added on every non-legacy build, whatever the rest of the input holds.
        add(
            StoryPromptSection(
                type = StoryPromptSectionType.ToolInstructions,
                key = "tool_instructions",
                content = """
                    【工具使用规则】
                    你有以下查询工具可用于获取故事背景信息：
                    - lookup_character: 查询角色的当前衣着、心理、物理状态
                    - lookup_relationships: 查询角色之间的关系
                    - lookup_events: 按关键词或角色查询历史事件
                    - lookup_scene: 查询当前场景状态、章节方向和用户偏好

                    调用规则：
                    - 在开始写正文之前，先用 lookup_scene 确认当前场景状态
                    - 对故事中出现的每个角色，用 lookup_character 确认其当前状态
                    - 基于工具返回的真实状态来写作，不要凭记忆假设角色的状态
                    - 如果用户提到了新的角色或场景变化，先调工具确认再写
                """.trimIndent(),
                priority = 650
            )
        )
        add(
            StoryPromptSection(
                type = StoryPromptSectionType.OutputProtocol,
                key = "output_protocol",
                content = profile.outputProtocol,
                priority = 600
            )
        )
        // The plan section appears only when isMeaningful accepts the planner output.
        output?.takeIf(::isMeaningful)?.let { planner ->
            add(
                StoryPromptSection(
                    type = StoryPromptSectionType.StoryPlan,
                    key = "story_plan",
                    content = planner.toPromptBlock(),
                    priority = 550
                )
            )
        }
        if (activeModeInjections.isNotEmpty()) {
            add(
                StoryPromptSection(
                    type = StoryPromptSectionType.ModeOverlay,
                    key = "mode_overlay",
                    content = activeModeInjections.joinToString("\n\n") { it.content.trim() },
                    priority = 500
                )
            )
        }
        add(
            StoryPromptSection(
                type = StoryPromptSectionType.StyleRules,
                key = "style_rules",
                content = profile.defaultStyleRules,
                priority = 400
            )
        )
        // Each scene field gets its own budget: time and location get 80 characters, the situation
        // 120, and the physical state 100.
        val sceneFacts = mutableListOf<String>()
        sceneState?.timeLabel
            ?.takeIf { it.isNotBlank() }
            ?.let { sceneFacts += "时间：${compactFactText(80, it)}" }
        sceneState?.locationLabel
            ?.takeIf { it.isNotBlank() }
            ?.let { sceneFacts += "地点：${compactFactText(80, it)}" }
        // Unlike the normalized presence set above, these are the raw stored names. Each is kept
        // only if it is an active card's name or one of its variants occurs in recent messages.
        sceneState?.presentCharacterNames
            ?.takeUnless { it.isBlank() || it == "[]" }
            ?.let { presentNames ->
                runCatching { jsonInstant.decodeFromString<List<String>>(presentNames) }
                    .getOrDefault(emptyList())
                    .filter { name ->
                        isSceneCharacterSupportedByCurrentTurn(
                            name = name,
                            messages = conversationMessages,
                            activeCharacters = activeCharacters
                        )
                    }
                    .takeIf { it.isNotEmpty() }
                    ?.let { names ->
                        sceneFacts += "在场角色：${names.joinToString("、")}"
                    }
            }
        // The whole summary is dropped if it names an enabled, non-active character that recent
        // messages do not mention. Without this check, a character who is out of play could return
        // to the prompt through old scene state.
        sceneState?.situationSummary
            ?.takeIf { it.isNotBlank() }
            ?.takeUnless {
                containsInactiveKnownCharacter(
                    text = it,
                    allCharacters = characterCards,
                    activeCharacters = activeCharacters,
                    messages = conversationMessages
                )
            }
            ?.let { sceneFacts += "局势：${compactFactText(120, it)}" }
        sceneState?.physicalStateSummary
            ?.takeIf { it.isNotBlank() }
            ?.takeUnless {
                containsInactiveKnownCharacter(
                    text = it,
                    allCharacters = characterCards,
                    activeCharacters = activeCharacters,
                    messages = conversationMessages
                )
            }
            ?.let { sceneFacts += "状态：${compactFactText(100, it)}" }
        if (sceneFacts.isNotEmpty()) {
            add(
                StoryPromptSection(
                    type = StoryPromptSectionType.SceneFacts,
                    key = "scene_facts",
                    content = sceneFacts.joinToString("\n"),
                    priority = 300
                )
            )
        }
        // Writes one line per active card with capped description, speaking style and boundaries.
        // Any of the three that is blank is left out.
        if (activeCharacters.isNotEmpty()) {
            add(
                StoryPromptSection(
                    type = StoryPromptSectionType.ActiveCharacters,
                    key = "active_characters",
                    content = activeCharacters.joinToString("\n") { character ->
                        buildString {
                            append("- ")
                            append(character.name)
                            if (character.description.isNotBlank()) {
                                append("：")
                                append(compactFactText(180, character.description))
                            }
                            if (character.speakingStyle.isNotBlank()) {
                                append("；语气=")
                                append(compactFactText(120, character.speakingStyle))
                            }
                            if (character.boundaries.isNotBlank()) {
                                append("；底线=")
                                append(compactFactText(120, character.boundaries))
                            }
                        }
                    },
                    priority = 200
                )
            )
        }
        // Facts are separated by blank lines, and each one is labelled with its lorebook and entry
        // names.
        if (activeFacts.isNotEmpty()) {
            add(
                StoryPromptSection(
                    type = StoryPromptSectionType.LorebookFacts,
                    key = "lorebook_facts",
                    content = activeFacts.joinToString("\n\n") { fact ->
                        buildString {
                            append("来源 ")
                            append(fact.lorebookName)
                            append(" / ")
                            append(fact.entryName)
                            append("：")
                            append(fact.content)
                        }
                    },
                    priority = 100
                )
            )
        }
    }.filter { it.content.isNotBlank() }
        .sortedByDescending { it.priority }

    return StoryPromptBuildResult(
        profile = profile,
        dynamicSections = sections,
        activeCharacters = activeCharacters,
        triggeredFacts = activeFacts
    )
}

/**
 * Returns the trimmed name, the name with "·" removed, and the parts of the name split on
 * separators, keeping only parts of at least 2 characters. For example, "Anna·Smith" gives
 * {"Anna·Smith", "AnnaSmith", "Anna", "Smith"}. The set mixes strings with a list, so it is
 * flattened afterwards, and duplicates collapse in the final set: "Bob" yields only {"Bob"}.
 */
fun characterNameVariants(name: String): Set<String> {
    val trimmed = name.trim()
    return linkedSetOf(
        trimmed,
        trimmed.replace("·", ""),
        trimmed.split(Regex("[·\\s/／,，、]+"))
            .map { it.trim() }
            .filter { it.length >= 2 }
            .toList()
    ).flatMap { value ->
        when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            else -> listOf(value as String)
        }
    }.filter { it.isNotBlank() }.toSet()
}

/**
 * Trims each line, drops blank lines, joins the rest with spaces and collapses runs of whitespace.
 * Longer results are cut to maxChars - 1 characters followed by "…", so the output never exceeds
 * maxChars. With maxChars 5, "abcdefg" becomes "abcd…".
 */
fun compactFactText(maxChars: Int, value: String): String {
    val compacted = value.lineSequence()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .replace(Regex("\\s+"), " ")
        .trim()
    return if (compacted.length <= maxChars) {
        compacted
    } else {
        compacted.take(maxChars - 1) + "…"
    }
}

/**
 * Returns true when the text contains a variant of at least 2 characters belonging to an enabled
 * card outside the active set, and that card's name is not supported by recent messages. Active
 * cards are compared by trimmed, lowercased name. Blank text or an empty card list returns false
 * at once.
 */
fun containsInactiveKnownCharacter(
    text: String,
    allCharacters: List<CharacterCard>,
    activeCharacters: List<CharacterCard>,
    messages: List<UIMessage>
): Boolean {
    if (text.isBlank() || allCharacters.isEmpty()) return false
    val activeNames = activeCharacters.map { it.name.trim().lowercase(Locale.ROOT) }.toSet()
    return allCharacters
        .asSequence()
        .filter { it.enabled }
        .filter { card -> card.name.trim().lowercase(Locale.ROOT) !in activeNames }
        .any { card ->
            characterNameVariants(card.name).any { name ->
                name.length >= 2 &&
                    text.contains(name, ignoreCase = true) &&
                    !isSceneCharacterSupportedByCurrentTurn(card.name, messages, activeCharacters)
            }
        }
}

/**
 * Names shorter than 2 characters are never supported. A case-insensitive match against an active
 * card's name succeeds immediately. Otherwise, any name variant of at least 2 characters must
 * appear in the last 8 non-system messages. System messages are filtered out again here, so
 * callers may pass either raw or pre-filtered messages.
 */
fun isSceneCharacterSupportedByCurrentTurn(
    name: String,
    messages: List<UIMessage>,
    activeCharacters: List<CharacterCard>
): Boolean {
    val trimmedName = name.trim()
    if (trimmedName.length < 2) return false
    if (activeCharacters.any { it.name.equals(trimmedName, ignoreCase = true) }) return true
    val recentContext = messages
        .filterNot { it.role == MessageRole.SYSTEM }
        .takeLast(8)
        .joinToString("\n") { it.extractText() }
    val variants = characterNameVariants(trimmedName)
    return variants.any { it.length >= 2 && recentContext.contains(it, ignoreCase = true) }
}
