/*
 * Builds the four story-memory lookup tools that a model can call during one conversation. Each
 * tool captures that conversation id. On each call it parses its JSON arguments, reads stored
 * records from the repositories, and filters and ranks them in memory. It then returns a single
 * text part: a heading line followed by bullet lines. The character and event lookups share one
 * participant check: an event's charactersInvolved is decoded as a JSON list of strings, and a
 * decode failure counts as no participants. The tools keep no state, so every call re-reads the
 * repositories.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

import kotlin.uuid.Uuid

import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * Holds only the repositories that the tools read. Nothing is cached between calls, so results
 * reflect whatever the repositories return when a tool executes.
 */
class StoryMemoryTools(
    private val conversationRepository: ConversationRepository,
    private val relationshipFactRepository: RelationshipFactRepository,
    private val sceneStateRepository: SceneStateRepository,
    private val storyEventRepository: StoryEventRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) {
    /**
     * Returns new Tool instances in a fixed order: character, relationships, events, scene. Each
     * execute lambda closes over conversationId, so tools built for one conversation only query
     * records for that id.
     */
    fun getToolsForConversation(conversationId: String): List<Tool> = listOf(
        createLookupCharacterTool(conversationId),
        createLookupRelationshipsTool(conversationId),
        createLookupEventsTool(conversationId),
        createLookupSceneTool(conversationId),
    )

    /**
     * Combines three sources for one name: the matching character card, current relationship facts
     * and recent events. Each source becomes an optional section of one text reply.
     */
    private fun createLookupCharacterTool(conversationId: String) = Tool(
        name = "lookup_character",
        description = """
            Look up a character's relationship network and recent context.
            Use this when you need to understand who a character is connected to,
            what their relationships are, or what recent events involve them.
        """.trimIndent().replace("\n", " "),
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    // This is the schema's only property. The execute block still checks it,
                    // because the argument can arrive missing, null or blank.
                    putJsonObject("character_name") {
                        put("type", "string")
                        put("description", "The name of the character to look up")
                    }
                },
                required = listOf("character_name"),
            )
        },
        execute = {
            val characterName = it.jsonObject["character_name"]?.jsonPrimitive?.contentOrNull ?: ""
            if (characterName.isBlank()) {
                // A missing, null or whitespace-only name returns this error text instead of
                // running any lookup.
                listOf(UIMessagePart.Text("Error: character_name is required"))
            } else {
                // A failure anywhere in this chain, including Uuid.parse rejecting conversationId,
                // gives a null card. The lookup then continues with relationships and events
                // alone.
                val characterCard = runCatching {
                    conversationRepository.getConversationById(Uuid.parse(conversationId))
                        ?.characterCards
                        ?.firstOrNull { card -> card.matchesCharacterName(characterName) }
                }.getOrNull()
                // A fact is kept if either endpoint passes matchesLookupName for the requested
                // name. When a card was found, a fact is also kept if either endpoint is accepted
                // by the card's matchesCharacterName. This lets names on the card pull in facts
                // recorded under them.
                val relationships = relationshipFactRepository.listCurrentByConversationId(conversationId)
                    .filter {
                        matchesLookupName(it.subjectName, characterName) ||
                            matchesLookupName(it.targetName, characterName) ||
                            characterCard?.matchesCharacterName(it.subjectName) == true ||
                            characterCard?.matchesCharacterName(it.targetName) == true
                    }
                // Keeps the first 10 matches in repository order; no sorting is applied to
                // relationships.
                val relationshipsText = relationships.take(10)
                    .joinToString("\n") { "- ${it.subjectName} -> ${it.targetName}: ${it.relationType}" }

                // Event matching uses exact, case-insensitive equality on a participant name, and
                // the card is not consulted. For example, "Alice" matches "alice" but not "Alice
                // Smith".
                val events = storyEventRepository.listByConversationId(conversationId)
                    .filter { event ->
                        val participants = runCatching {
                            // Malformed JSON decodes to an empty list, which drops the event
                            // instead of failing the whole lookup.
                            jsonInstant.decodeFromString<List<String>>(event.charactersInvolved)
                        }.getOrDefault(emptyList())
                        participants.any { it.equals(characterName, ignoreCase = true) }
                    }
                    .sortedByDescending { it.recencySort }
                    .take(5)
                // At most the 5 events with the highest recencySort, newest first.
                val eventsText = events.joinToString("\n") { event -> "- [${event.eventType}] ${event.title}: ${event.summary}" }

                // Sections appear in the order card, relationships, events. A blank separator line
                // is added only when an earlier section was printed, so no section starts with a
                // stray empty line.
                val result = buildString {
                    appendLine("=== $characterName ===")
                    if (characterCard != null) {
                        appendLine("\u89d2\u8272\u5361：")
                        // Only non-blank card fields are emitted, each trimmed. trimEnd removes
                        // the inner builder's last newline, so the outer appendLine ends the card
                        // block with exactly one.
                        appendLine(buildString {
                            val alias = characterCard.lookupNames()
                            if (alias.isNotEmpty()) appendLine("- 名称/触发词：${alias.joinToString("、")}")
                            if (characterCard.fixedContent.isNotBlank()) appendLine("- 身份/稳定设定：${characterCard.fixedContent.trim()}")
                            if (characterCard.relationshipContent.isNotBlank()) appendLine("- 长期关系：${characterCard.relationshipContent.trim()}")
                            if (characterCard.outfitContent.isNotBlank()) appendLine("- 衣着：${characterCard.outfitContent.trim()}")
                            if (characterCard.mentalContent.isNotBlank()) appendLine("- 心理：${characterCard.mentalContent.trim()}")
                            if (characterCard.dynamicContent.isNotBlank()) appendLine("- 最后出场快照：${characterCard.dynamicContent.trim()}")
                        }.trimEnd())
                    }
                    if (relationshipsText.isNotBlank()) {
                        if (characterCard != null) appendLine()
                        appendLine("\u5173\u7cfb：")
                        appendLine(relationshipsText)
                    }
                    if (eventsText.isNotBlank()) {
                        if (characterCard != null || relationshipsText.isNotBlank()) appendLine()
                        appendLine("\u76f8\u5173\u4e8b\u4ef6：")
                        appendLine(eventsText)
                    }
                    // This fallback line appears only when all three sections are empty. The
                    // heading line echoes the name exactly as received, without trimming.
                    if (characterCard == null && relationshipsText.isBlank() && eventsText.isBlank()) appendLine("（无记录）")
                }
                listOf(UIMessagePart.Text(result))
            }
        }
    )

    /**
     * Lists current relationship facts touching any of the requested names. Facts that link two
     * requested names are ranked ahead of the rest.
     */
    private fun createLookupRelationshipsTool(conversationId: String) = Tool(
        name = "lookup_relationships",
        description = """
            Look up the relationship between two or more characters.
            Use this when you need to understand how characters relate to each other.
        """.trimIndent().replace("\n", " "),
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    putJsonObject("character_names") {
                        put("type", "array")
                        putJsonObject("items") { put("type", "string") }
                        put("description", "Names of characters to check relationships between")
                    }
                },
                required = listOf("character_names"),
            )
        },
        execute = {
            val characterNames = it.jsonObject["character_names"]?.let { arr ->
                runCatching {
                    // The argument is re-serialized and decoded as a list of strings. If decoding
                    // fails, for example when the value is not an array, the result is an empty
                    // list and the tool returns the error below.
                    jsonInstant.decodeFromString<List<String>>(arr.toString())
                }.getOrDefault(emptyList())
            } ?: emptyList()

            if (characterNames.isEmpty()) {
                // This is also the reply when the model sends an empty array.
                listOf(UIMessagePart.Text("Error: character_names is required"))
            } else {
                // Names are trimmed, lowercased and deduplicated. An entry that is blank after
                // trimming becomes the empty string, which every name contains, so that entry
                // matches every fact.
                val namesSet = characterNames.map { it.trim().lowercase() }.toSet()
                val allRelationships = relationshipFactRepository.listCurrentByConversationId(conversationId)
                // Matching is by substring. For example, "ann" matches both "Ann" and "Joanna".
                val matchingRelationships = allRelationships.filter { rel ->
                    namesSet.any { name ->
                        rel.subjectName.lowercase().contains(name) ||
                            rel.targetName.lowercase().contains(name)
                    }
                }.sortedByDescending { rel ->
                    // Facts whose both endpoints match requested names come first; order is otherwise kept.
                    (if (namesSet.any { rel.subjectName.lowercase().contains(it) }) 1 else 0) +
                        (if (namesSet.any { rel.targetName.lowercase().contains(it) }) 1 else 0)
                }.take(15)
                // Up to 15 facts are shown, one per line, in the same arrow form that
                // lookup_character uses. Example ranking for ["alice","bob"]: Alice -> Bob scores
                // 2, and Alice -> Carol scores 1.
                val relationshipsText = matchingRelationships.joinToString("\n") { rel ->
                    "- ${rel.subjectName} -> ${rel.targetName}: ${rel.relationType}"
                }

                val result = buildString {
                    appendLine("=== 角色关系 ===")
                    if (relationshipsText.isNotBlank()) {
                        appendLine(relationshipsText)
                    } else {
                        appendLine("（无相关记录）")
                    }
                }
                listOf(UIMessagePart.Text(result))
            }
        }
    )

    /**
     * Filters events by participant first, then by keywords. If both arguments are blank, it
     * returns the 10 events with the highest recencySort overall.
     */
    private fun createLookupEventsTool(conversationId: String) = Tool(
        name = "lookup_events",
        description = """
            Look up past story events by keyword or character involvement.
            Use this when you need to recall what happened before or find plot threads.
        """.trimIndent().replace("\n", " "),
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject {
                    // The query is required by the schema, but a blank query simply skips keyword
                    // filtering.
                    putJsonObject("query") {
                        put("type", "string")
                        put("description", "Keyword to search in event titles or summaries")
                    }
                    putJsonObject("character_name") {
                        put("type", "string")
                        put("description", "Optional: filter to events involving this character")
                    }
                },
                required = listOf("query"),
            )
        },
        execute = {
            val query = it.jsonObject["query"]?.jsonPrimitive?.contentOrNull ?: ""
            val characterName = it.jsonObject["character_name"]?.jsonPrimitive?.contentOrNull ?: ""

            var events = storyEventRepository.listByConversationId(conversationId)

            if (characterName.isNotBlank()) {
                // Uses the same exact, case-insensitive participant check as lookup_character.
                // Events whose participant list cannot be decoded are excluded.
                events = events.filter { event ->
                    val participants = runCatching {
                        jsonInstant.decodeFromString<List<String>>(event.charactersInvolved)
                    }.getOrDefault(emptyList())
                    participants.any { name -> name.equals(characterName, ignoreCase = true) }
                }
            }

            if (query.isNotBlank()) {
                // Splits on whitespace, and the keywords are OR-ed. For example, "forest fire"
                // keeps events that mention either word.
                val keywords = query.split(Regex("\\s+")).filter { it.isNotBlank() }
                // Searches title, summary and eventType together, ignoring case.
                events = events.filter { event ->
                    val text = "${event.title} ${event.summary} ${event.eventType}"
                    keywords.any { keyword -> text.contains(keyword, ignoreCase = true) }
                }
            }

            val results = events.sortedByDescending { it.recencySort }
                .take(10)
            val eventsText = results.joinToString("\n") { event ->
                "- [${event.eventType}] ${event.title}: ${event.summary}"
            }

            val result = buildString {
                // The fallback line replaces the list when the filters leave no events.
                appendLine("=== 相关事件 ===")
                if (eventsText.isNotBlank()) {
                    appendLine(eventsText)
                } else {
                    appendLine("（未找到匹配事件）")
                }
            }
            listOf(UIMessagePart.Text(result))
        }
    )

    /**
     * Takes no arguments. It treats the last element returned by sceneStateRepository as the
     * current scene, so the result depends on that list's ordering. Among intents flagged
     * isCurrent, the one with the greatest updatedAt is used; the first is kept on ties.
     * Preferences are the first 5 active ones in repository order.
     */
    private fun createLookupSceneTool(conversationId: String) = Tool(
        name = "lookup_scene",
        description = """
            Look up the current scene: time, location, situation, present characters,
            chapter direction, and user preferences. Use this to orient yourself.
        """.trimIndent().replace("\n", " "),
        parameters = {
            InputSchema.Obj(
                properties = buildJsonObject { }
            )
        },
        execute = {
            val sceneStates = sceneStateRepository.listByConversationId(conversationId)
            val latestScene = sceneStates.lastOrNull()
            val chapterIntents = chapterIntentRepository.listByConversationId(conversationId)
            val currentIntent = chapterIntents
                .filter { it.isCurrent }
                .maxByOrNull { it.updatedAt }

            val preferences = userPreferenceMemoryRepository.listActiveByConversationId(conversationId)
                .take(5)

            val result = buildString {
                appendLine("=== 当前场景 ===")
                if (latestScene != null) {
                    // Time, location, situation and present characters are printed even when
                    // blank. Only the physical state line is conditional.
                    appendLine("时间：${latestScene.timeLabel}")
                    appendLine("地点：${latestScene.locationLabel}")
                    appendLine("局势：${latestScene.situationSummary}")
                    appendLine("在场角色：${latestScene.presentCharacterNames}")
                    if (latestScene.physicalStateSummary.isNotBlank()) {
                        appendLine("物理状态：${latestScene.physicalStateSummary}")
                    }
                } else {
                    appendLine("（无场景记录）")
                }

                // The direction heading appears whenever a current intent exists, even if both the
                // goal and the pacing are blank.
                if (currentIntent != null) {
                    appendLine()
                    appendLine("章节方向：")
                    if (currentIntent.shortGoal.isNotBlank()) {
                        appendLine("目标：${currentIntent.shortGoal}")
                    }
                    if (currentIntent.pacingState.isNotBlank()) {
                        appendLine("节奏：${currentIntent.pacingState}")
                    }
                }

                if (preferences.isNotEmpty()) {
                    appendLine()
                    appendLine("用户在意的点：")
                    // Each line falls back to preferenceType when category is blank, and to
                    // summary when preference is blank.
                    preferences.forEach { pref ->
                        appendLine("- [${pref.category.ifBlank { pref.preferenceType }}] ${pref.preference.ifBlank { pref.summary }}")
                    }
                }
            }
            listOf(UIMessagePart.Text(result))
        }
    )
}
