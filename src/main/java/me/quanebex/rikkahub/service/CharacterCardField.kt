package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.CharacterCard

/**
 * The text fields of a [CharacterCard] that a review and a refresh name, with the labels the chat
 * page shows. [key] is the card's property name, which the model gives as an edit's target;
 * [maxLength] bounds the normalized text. The automatic update edits every field but [Profile],
 * the card's fixed profile.
 */
enum class CharacterCardField(val key: String, val label: String, val maxLength: Int) {
    Profile("fixedContent", "档案", 600),
    Relationship("relationshipContent", "长期关系", 240),
    Outfit("outfitContent", "衣着", 120),
    Mental("mentalContent", "心理", 160),
    Snapshot("dynamicContent", "最后出场快照", 200);

    /** This field's text on [card]. */
    fun read(card: CharacterCard): String = when (this) {
        Profile -> card.fixedContent
        Relationship -> card.relationshipContent
        Outfit -> card.outfitContent
        Mental -> card.mentalContent
        Snapshot -> card.dynamicContent
    }

    /** [card] with this field set to [value]. */
    fun write(card: CharacterCard, value: String): CharacterCard = when (this) {
        Profile -> card.copy(fixedContent = value)
        Relationship -> card.copy(relationshipContent = value)
        Outfit -> card.copy(outfitContent = value)
        Mental -> card.copy(mentalContent = value)
        Snapshot -> card.copy(dynamicContent = value)
    }

    companion object {
        /** The field an edit's target names, by key or label; null for any other text. */
        fun fromTarget(target: String): CharacterCardField? =
            entries.firstOrNull { it.key.equals(target.trim(), ignoreCase = true) || it.label == target.trim() }
    }
}
