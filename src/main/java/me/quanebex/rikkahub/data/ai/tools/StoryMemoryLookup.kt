package me.quanebex.rikkahub.data.ai.tools

import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.service.characterNameVariantsForResolver

/*
 * How the story tools match names and order events.
 */

/**
 * Whether two character names name the same character: equal when trimmed, ignoring case, or
 * sharing a variant ("赫敏·格兰杰" and "赫敏").
 */
fun matchesLookupName(name: String, other: String): Boolean {
    if (name.isBlank() || other.isBlank()) return false
    if (name.trim().equals(other.trim(), ignoreCase = true)) return true
    val variants = characterNameVariantsForResolver(name).map { it.lowercase() }.toSet()
    return characterNameVariantsForResolver(other).any { it.lowercase() in variants }
}

/** The names the card goes by: its name, aliases and keywords, trimmed, without blanks or repeats. */
fun CharacterCard.lookupNames(): List<String> =
    (listOf(name) + aliases + keywords).map { it.trim() }.filter { it.isNotBlank() }.distinct()

/** Whether [name] names this card's character. */
fun CharacterCard.matchesCharacterName(name: String): Boolean = lookupNames().any { matchesLookupName(it, name) }

/** What the story tools sort events by, newest first: when the event was last changed. */
val StoryEventEntity.recencySort: Long
    get() = updatedAt
