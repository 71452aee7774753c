/*
 * Turns one free-text story prompt into a StoryUserIntentConstraint by trying each form in order
 * and returning on the first that yields content. The forms are an explicit must-include prefix, a
 * character speech instruction, a plain "speaker：line" dialogue, and finally a fully quoted line.
 * If none fits, a default constraint is returned. Character names, aliases and keywords from both
 * card lists form the known-name set. Every speech path checks its speaker against that set
 * through looksLikeKnownCharacterSpeaker, so with no cards only the prefix and quoted-line paths
 * can produce a constraint.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.StoryUserIntentConstraint
import me.quanebex.rikkahub.data.model.StoryUserIntentKind

/**
 * Internal result of speech detection: the matched speaker plus up to three "speaker：text" or
 * "speaker+action" lines that must appear verbatim.
 */
private data class InstructedCharacterSpeech(
    val speaker: String,
    val mustIncludeLines: List<String>,
)

/**
 * Prefix detection and quoted-line detection work on the trimmed text, speech patterns on the
 * sequencing-stripped text, and dialogue detection on the trimmed text again.
 */
fun detectStoryUserIntentConstraint(
    narrativePrompt: String,
    worldCards: List<CharacterCard>,
    relatedCards: List<CharacterCard>,
): StoryUserIntentConstraint {
    val text = narrativePrompt.trim()
    /**
     * Blank or whitespace-only prompts short-circuit to the default constraint.
     */
    if (text.isBlank()) return StoryUserIntentConstraint()

    /**
     * Blank entries are dropped and duplicates collapse, so cards that share an alias contribute
     * it once.
     */
    val knownNames = (worldCards + relatedCards)
        .flatMap { card ->
            listOf(card.name) + card.aliases + card.keywords
        }
        .mapNotNull { it.trim().takeIf(String::isNotBlank) }
        .toSet()

    val explicitMustIncludePrefixes = listOf(
        "必须写入：",
        "必须写进正文：",
        "原样写入：",
        "原样写进正文：",
        "写进正文：",
        "写入正文：",
        "台词：",
        "对白：",
    )
    /**
     * If the text after a matched prefix is blank, no early return happens and the full text
     * continues through the speech and dialogue checks.
     */
    val explicitMustIncludePrefix = explicitMustIncludePrefixes.firstOrNull { text.startsWith(it) }
    if (explicitMustIncludePrefix != null) {
        val raw = text.removePrefix(explicitMustIncludePrefix).trim()
        if (raw.isNotBlank()) {
            return StoryUserIntentConstraint(
                kind = StoryUserIntentKind.MustInclude,
                mustIncludeLines = listOf(raw),
                reason = "这是用户明确指定必须写进正文的内容。",
            )
        }
    }

    /**
     * Removes at most one leading sequencing word (and following spaces) so patterns anchored at ^
     * can still see the name or request word.
     */
    val normalizedText = text
        .replace(Regex("^(接下来|下一句|然后)\\s*"), "")
        .trim()

    // Longer names are tried first so that a full name wins over a shorter alias contained in it.
    val characterSpeech = knownNames
        .map { it.trim() }
        .filter { it.length in 1..24 }
        .distinct()
        .sortedByDescending { it.length }
        .firstNotNullOfOrNull { name ->
            val escapedName = Regex.escape(name)
            // "说着" comes before bare "说" in the alternation, so "X说着…" is captured as 说着 and can
            // take the action-only branch below.
            val speechVerb = "说着|笑着说|低声说道|轻声说道|说道|笑道|冷笑道|开口道|回答道|问道|喃喃道|叫道|喊道|说"
            // Group 1 is the lazy text before the name, group 2 the verb, group 3 a 2–260
            // character tail; (?s) lets the tail span newlines.
            val directPattern = Regex(
                "(?s)^(.*?)(?:${escapedName})(?:\\s*(?:接下来|下一句|然后))?\\s*((?:$speechVerb))\\s*[，,:：]?\\s*(.{2,260})$",
            )
            directPattern.matchEntire(normalizedText)?.takeIf {
                looksLikeKnownCharacterSpeaker(name, knownNames)
            }?.let { match ->
                val actionBeforeSpeech = match.groupValues[1]
                val speechVerb = match.groupValues[2]
                val quoteOrNarration = match.groupValues[3].trim()
                // Splits the text after the verb into the spoken part and trailing narrated actions.
                val tail = when {
                    quoteOrNarration.isBlank() -> NarrativeTail(
                        speech = "",
                        actions = emptyList(),
                    )

                    // Example: "林夏说着把手递过去" gives verb 说着 and tail "把手递过去", which starts with 把, so
                    // it becomes the single action "说着把手递过去" with no speech.
                    speechVerb == "说着" &&
                        Regex("^(把|将|向|往|走|按|拉|递|拿|推|压|抱|吻|抓|扶|坐|站|转)")
                            .containsMatchIn(quoteOrNarration) -> NarrativeTail(
                        speech = "",
                        actions = listOf("说着$quoteOrNarration"),
                    )

                    else -> {
                        // Example: tail "别怕。说着把她拉到身后" splits into speech "别怕。" and action
                        // "说着把她拉到身后"; a tail without punctuation followed by such a word stays
                        // wholly speech.
                        val narrativeStartyTail = Regex(
                            "(?s)^(.+?)([。！？!?；;]\\s*)(说着|说完|同时|随后|随即|接着|然后)(.{2,120})$",
                        ).matchEntire(quoteOrNarration)
                        narrativeStartyTail?.let { split ->
                            NarrativeTail(
                                speech = (split.groupValues[1] + split.groupValues[2]).trim(),
                                actions = listOf((split.groupValues[3] + split.groupValues[4]).trim()),
                            )
                        } ?: NarrativeTail(speech = quoteOrNarration, actions = emptyList())
                    }
                }
                // Text before the name is kept only if it is short and not a request phrase.
                val actionPrefix = actionBeforeSpeech.trim()
                    .takeIf(String::isNotBlank)
                    ?.removePrefix("接下来")
                    ?.removePrefix("下一句")
                    ?.trim()
                    ?.let { prefix ->
                        when {
                            // Request phrasing before the name is dropped rather than written into
                            // the story line.
                            prefix.startsWith("我希望") ||
                                prefix.startsWith("希望") ||
                                prefix.startsWith("让") ||
                                prefix.startsWith("请") ||
                                prefix.startsWith("要") ||
                                prefix.startsWith("然后让") ||
                                prefix.startsWith("接下来让") -> null

                            // Prefixes over 80 characters are discarded entirely, not truncated.
                            prefix.length <= 80 -> prefix.trim('，', ',', ' ', '\n', '\t')
                            else -> null
                        }
                    }
                    .orEmpty()
                val contentBody = buildString {
                    val body = actionPrefix.trim()
                    if (body.isNotBlank()) {
                        append(body)
                    }
                    val speechTail = tail.speech.trim()
                    if (speechTail.isNotBlank()) {
                        if (body.isNotBlank()) {
                            // A "，" joins the prefix to the speech unless the prefix already ends
                            // in 。！？.
                            if (!body.endsWith("。") && !body.endsWith("！") && !body.endsWith("？")) {
                                append("，")
                            }
                        }
                        append(speechTail)
                    }
                }.trim()
                val mustIncludeBlocks = buildList {
                    if (contentBody.isNotBlank()) {
                        // The body is labelled with the known name that matched, not with the text
                        // the user typed.
                        add("$name：$contentBody")
                    }
                    tail.actions
                        .map { action ->
                            action.trim().trim('。', '；', ';').let { narration ->
                                when {
                                    narration.isBlank() -> ""
                                    // Actions get the speaker name prepended unless they already
                                    // start with it, so "说着把她拉到身后" becomes "林夏说着把她拉到身后".
                                    narration.startsWith(name) -> narration
                                    narration.startsWith("说着") -> "$name$narration"
                                    narration.startsWith("说完") -> "$name$narration"
                                    else -> "$name$narration"
                                }
                            }
                        }
                        .filter(String::isNotBlank)
                        .forEach(::add)
                }.distinct().take(3)
                // Returning null makes firstNotNullOfOrNull move on to the next, shorter name.
                if (mustIncludeBlocks.isEmpty()) {
                    null
                } else {
                    InstructedCharacterSpeech(
                        speaker = name,
                        mustIncludeLines = mustIncludeBlocks,
                    )
                }
            }
        }
        ?: run {
            // Generic "speaker + verb + line" forms, tried in order.
            val standardSpeechPatterns = listOf(
                Regex("^(?:让|请|要)\\s*(.{1,24}?)(?:说|开口|回答|问|询问|告诉|喊|低声说|轻声说)\\s*[：:]\\s*(.+)$"),
                Regex("^(.{1,24}?)(?:说|开口|回答|问|询问|告诉|喊|低声说|轻声说)\\s*[：:]\\s*(.+)$"),
                Regex("^(?:让|请|要)\\s*(.{1,24}?)(?:说|开口|回答|问|询问|告诉|喊|低声说|轻声说)\\s*[“\"「『](.+)[”\"」』]$"),
                Regex("^(.{1,24}?)(?:说|开口|回答|问|询问|告诉|喊|低声说|轻声说)\\s*[“\"「『](.+)[”\"」』]$"),
                Regex("^(?:我希望|希望|让|请|要)?\\s*(.{1,24}?)(?:接下来|下一句|然后)?\\s*(?:说|开口|回答|问|询问|告诉|喊|低声说|轻声说)\\s*(.{4,120})$"),
            )
            // A pattern that matches but fails the speaker check returns null, so the next pattern
            // is tried; these catch speakers like "Alice Lee" that only contain a known name
            // "Alice".
            standardSpeechPatterns.firstNotNullOfOrNull { pattern ->
                pattern.matchEntire(normalizedText)?.let { match ->
                    val speaker = match.groupValues[1]
                        .removePrefix("让")
                        .removePrefix("请")
                        .removePrefix("要")
                        .trim()
                    val line = match.groupValues[2].trim()
                    if (line.isBlank() || !looksLikeKnownCharacterSpeaker(speaker, knownNames)) return@let null
                    InstructedCharacterSpeech(
                        speaker = speaker,
                        mustIncludeLines = listOf("$speaker：$line"),
                    )
                }
            }
        }

    if (characterSpeech != null) {
        return StoryUserIntentConstraint(
            kind = StoryUserIntentKind.CharacterSpeech,
            speakerName = characterSpeech.speaker,
            mustIncludeLines = characterSpeech.mustIncludeLines,
            reason = "这是用户指定的角色发言，必须在接下来的正文中实际说出来。",
        )
    }

    /**
     * Runs on the trimmed text, not the sequencing-stripped text, so "然后Alice：hi" fails the
     * speaker-length and known-name check only if the whole prefix does.
     */
    val dialogueMatch = DIALOGUE_LINE_REGEX.matchEntire(text)
    if (dialogueMatch != null) {
        val speaker = dialogueMatch.groupValues[1].trim()
        val line = dialogueMatch.groupValues[2].trim()
        if (speaker.isNotBlank() && line.isNotBlank() && looksLikeKnownCharacterSpeaker(speaker, knownNames)) {
            return StoryUserIntentConstraint(
                kind = StoryUserIntentKind.CharacterSpeech,
                speakerName = speaker,
                mustIncludeLines = listOf("$speaker：$line"),
                reason = "这是用户指定的角色发言，必须在接下来的正文中实际说出来。",
            )
        }
    }

    /**
     * Only lines of up to 160 characters wrapped in one matching quote pair count; an unquoted or
     * mixed-quote text falls to the default.
     */
    val looksLikeQuotedDialogue = text.length <= 160 && listOf(
        '“' to '”',
        '"' to '"',
        '「' to '」',
        '『' to '』',
    ).any { (start, end) ->
        text.trim().length >= 2 && text.trim().first() == start && text.trim().last() == end
    }

    return if (looksLikeQuotedDialogue) {
        StoryUserIntentConstraint(
            kind = StoryUserIntentKind.MustInclude,
            mustIncludeLines = listOf(text),
            reason = "这段台词不能只概括其含义，必须进入正文。",
        )
    } else {
        StoryUserIntentConstraint()
    }
}

/**
 * Speaker is 1–24 characters containing no colon or newline, followed by a full-width or ASCII
 * colon and a non-empty line.
 */
private val DIALOGUE_LINE_REGEX = Regex("^([^：:\\n]{1,24})[：:]\\s*(.+)$")

/**
 * Case-insensitive fuzzy match: the candidate passes if it equals, is contained in, or contains
 * any known name, so "alice" and "Ali" both pass against "Alice".
 */
fun looksLikeKnownCharacterSpeaker(
    candidate: String,
    knownNames: Set<String>,
): Boolean {
    if (candidate.length !in 1..24) return false
    if (candidate.contains('\n')) return false
    // With no known names nothing can pass, which disables every character-speech path.
    if (knownNames.isEmpty()) return false
    return knownNames.any { known ->
        known.equals(candidate, ignoreCase = true) ||
            known.contains(candidate, ignoreCase = true) ||
            candidate.contains(known, ignoreCase = true)
    }
}
