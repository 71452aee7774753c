/*
 * Each scorer rebuilds the query text from the conversation itself, so scoring many entities
 * repeats that work once per entity. Event and profile scores compare token sets of the query and
 * the entity, while relation scores look for raw substrings of the names. The name helpers and the
 * JSON list decoder stand alone; [canonicalCharacterName] is also used inside
 * [relationRelevanceScore].
 */
package me.quanebex.rikkahub.service

import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.utils.JsonInstant

/*
 * Story-memory retrieval scoring: ranks story events, user-preference memories and relationship
 * facts against the last six non-system messages, and canonicalises character names.
 */

fun eventRelevanceScore(entity: StoryEventEntity, conversation: Conversation): Double {
    val queryText = generationQueryText(conversation)
    val eventText = "${entity.title}\n${entity.summary}\n${entity.locationLabel}\n${entity.charactersInvolved}"
    val overlap = overlapScore(tokenize(queryText), tokenize(eventText))
    // An importance of 5 adds 1.0 before the overlap, which is at most 1.0, so importance
    // outweighs small differences in overlap.
    return entity.importance * 0.2 + overlap
}

fun profileRelevanceScore(entity: UserPreferenceMemoryEntity, conversation: Conversation): Double {
    val queryText = generationQueryText(conversation)
    val profileText = "${entity.category}\n${entity.preference}\n${entity.summary}\n${entity.applicability}"
    // Strength and confidence are added unscaled to an overlap of at most 1.0, so they can
    // outweigh it.
    return overlapScore(tokenize(queryText), tokenize(profileText)) + entity.strength +
        entity.confidence
}

fun relationRelevanceScore(entity: RelationshipFactEntity, conversation: Conversation): Double {
    val queryText = generationQueryText(conversation)
    val subject = entity.subjectName
    val target = entity.targetName
    // Duplicates are counted: if the subject is already canonical and appears in the query, it
    // scores two hits (4.0). The match is case-sensitive, unlike [tokenize].
    val names = listOf(subject, target, canonicalCharacterName(subject), canonicalCharacterName(target))
    val hits = names.count { !it.isBlank() && queryText.contains(it) }
    return hits * 2.0 + entity.confidence
}

fun canonicalCharacterName(raw: String): String {
    val trimmed = raw.trim()
    // Drop parenthesised notes, full-width or ASCII.
    val withoutNotes = Regex("[\uff08(].*?[\uff09)]").replace(trimmed, "")
    // Each replace maps one fixed spelling to another, applied in order, so a later pattern sees
    // the output of earlier ones.
    val canonical = withoutNotes
        .replace("\u9999\u69df\u8272\u957f\u888d\u5973\u58eb", "\u8d6b\u654f\u00b7\u683c\u5170\u6770")
        .replace("\u8d6b\u654f\u683c\u5170\u6770", "\u8d6b\u654f\u00b7\u683c\u5170\u6770")
        .replace("\u5fb7\u62c9\u79d1\u9a6c\u5c14\u798f", "\u5fb7\u62c9\u79d1\u00b7\u9a6c\u5c14\u798f")
        .replace("\u91d1\u59ae\u97e6\u65af\u83b1", "\u91d1\u59ae\u00b7\u97e6\u65af\u83b1")
        .replace("\u7f57\u6069\u97e6\u65af\u83b1", "\u7f57\u6069\u00b7\u97e6\u65af\u83b1")
        .replace("\u54c8\u5229\u6ce2\u7279", "\u54c8\u5229\u00b7\u6ce2\u7279")
    // A raw value that is only a note, such as "(x)", would become blank, so the trimmed raw value
    // is returned instead.
    return if (canonical.isBlank()) raw.trim() else canonical
}

fun characterNameVariantsForResolver(raw: String): Set<String> {
    val clean = raw.trim()
    val values = buildSet {
        add(clean)
        add(clean.replace("\u00b7", ""))
        // Parts shorter than 2 characters are dropped, but the whole name and its undotted form
        // are kept at any length.
        val parts = clean.split(Regex("[\u00b7\\s/\uff0f,\uff0c\u3001]+"))
            .map { it.trim() }
            .filter { it.length >= 2 }
        for (part in parts) {
            add(part)
        }
    }
    // Blank values are removed here.
    return values.filter { !it.isBlank() }.toSet()
}

fun containsUnsupportedSceneName(sceneText: String, allowedRawNames: ArrayList<String>): Boolean {
    if (!sceneText.isBlank() && !allowedRawNames.isEmpty()) {
        for (name in allowedRawNames) {
            // Returns true at the first allowed name with any variant of at least 2 characters
            // found in the scene, ignoring case. Blank text or an empty list gives false.
            if (characterNameVariantsForResolver(name).any { it.length >= 2 && sceneText.contains(it, ignoreCase = true) }) {
                return true
            }
        }
    }
    return false
}

fun decodeResolverJsonList(raw: String): ArrayList<String> {
    val decoded = runCatching {
        JsonInstant.decodeFromString(ListSerializer(String.serializer()), raw)
    }.getOrElse { emptyList() }
    return decoded.map { it.trim() }.filterTo(ArrayList()) { !it.isBlank() }
}

fun generationQueryText(conversation: Conversation): String {
    return conversation.currentMessages
        .filter { it.role != MessageRole.SYSTEM }
        .takeLast(6)
        .joinToString("\n") { message -> message.toText() }
}

/**
 * Example: {a,b,c} and {b,c,d,e} share 2 of the smaller set's 3 tokens, giving 0.667. If either
 * set is empty, the result is 0.0.
 */
fun overlapScore(tokens: LinkedHashSet<String>, other: LinkedHashSet<String>): Double {
    if (!tokens.isEmpty() && !other.isEmpty()) {
        val shared = (tokens intersect other).size.toDouble()
        val smaller = minOf(tokens.size, other.size)
        return shared / (if (smaller < 1) 1 else smaller)
    }
    return 0.0
}

fun tokenize(text: String): LinkedHashSet<String> {
    val lower = text.lowercase(Locale.ROOT)
    // A run with no separators becomes a single token, so words inside it only match through the
    // keyword list below.
    val base = lower
        .split(Regex("[\\s\uff0c\u3002\uff01\uff1f\u3001\uff1b\uff1a,.!?;:'\"\u201c\u201d\u2018\u2019\uff08\uff09()\u3010\u3011\\[\\]<>\u300a\u300b]+"))
        .map { it.trim() }
        .filter { it.length >= 2 }
        .toSet()
    // Topic keywords count as tokens whenever they appear anywhere in the text.
    val keywords = listOf(
        "\u670d\u88c5", "\u8863\u7740", "\u7a7f\u7740",
        "\u5916\u89c2", "\u5986\u5bb9", "\u5fc3\u7406", "\u60c5\u7eea", "\u5173\u7cfb", "\u5bf9\u8bdd",
        "\u53f0\u8bcd", "\u52a8\u4f5c", "\u59ff\u6001", "\u54f2\u5b66", "\u4fe1\u5ff5", "\u8fb9\u754c",
        "\u8282\u594f", "\u89c6\u89d2", "\u76ee\u6807", "\u5fc5\u7ecf\u70b9", "\u573a\u666f", "\u5730\u70b9",
        "\u60ac\u5ff5", "\u53cd\u8f6c", "\u540e\u679c", "\u51b2\u7a81", "\u4eb2\u5bc6", "\u6743\u529b",
        "\u5bb6\u65cf", "\u665a\u5bb4", "\u821e\u4f1a",
    ).filter { lower.contains(it) }
    // Each listed keyword found as a substring anywhere in the lowercased text is added once.
    return (base + keywords) as LinkedHashSet<String>
}

/** [tokenize] called as an extension. */
@JvmName("tokenizeText")
fun String.tokenize(): LinkedHashSet<String> = tokenize(this)
