/*
 * Checks detectStoryUserIntentConstraint, which takes the input, the known cards and a third list
 * (empty here) and returns a kind, a speaker and must-include lines. buildStoryPlannerPrompt then
 * turns these into planner instructions. A default constraint stands for a plain instruction.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.ai.transformers.buildStoryPlannerPrompt
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryUserIntentConstraint
import me.quanebex.rikkahub.data.model.StoryUserIntentKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** How the story input is classified for the planner, and what of it the planner's prompt carries. */
class StoryUserIntentRulesTest {
    /**
     * The only known name a speech line can match.
     */
    private val cards = listOf(CharacterCard(name = "林晚"))

    @Test
    fun aKnownNameWithASpeechVerbIsThatCharactersLineAndThePlannerMustWriteIt() {
        // A known name, a speech verb and a colon make a CharacterSpeech. The line is rewritten as
        // the name, a full-width colon and the speech.
        val constraint = detectStoryUserIntentConstraint("林晚说道：我们走吧。", cards, emptyList())
        assertEquals(StoryUserIntentKind.CharacterSpeech, constraint.kind)
        assertEquals("林晚", constraint.speakerName)
        assertEquals(listOf("林晚：我们走吧。"), constraint.mustIncludeLines)
        // The planner prompt must name the speaker, list the line indented, and add the note that
        // marks it as user-specified speech.
        val prompt = buildStoryPlannerPrompt(StoryPlannerInput(userIntent = "林晚说道：我们走吧。", inputConstraint = constraint))
        assertTrue(prompt, prompt.contains("- 指定说话角色：林晚") && prompt.contains("  - 林晚：我们走吧。"))
        assertTrue(prompt, prompt.contains("- 额外说明：这是用户指定的角色发言"))
    }

    @Test
    fun aLinePrefixOrAQuotedLineMustBeIncludedAsGiven() {
        // With the line prefix, the text after the colon is kept alone.
        assertEquals(listOf("今晚不走了"), detectStoryUserIntentConstraint("台词：今晚不走了", cards, emptyList()).mustIncludeLines)
        // A fully quoted input becomes MustInclude with its quotes kept, even with no cards known.
        val quoted = detectStoryUserIntentConstraint("“雨停了吗？”", emptyList(), emptyList())
        assertEquals(StoryUserIntentKind.MustInclude, quoted.kind)
        assertEquals(listOf("“雨停了吗？”"), quoted.mustIncludeLines)
    }

    @Test
    fun aPlainActionIsAnInstruction() {
        // A plain action gives back the default constraint.
        assertEquals(StoryUserIntentConstraint(), detectStoryUserIntentConstraint("推开酒馆的门", cards, emptyList()))
    }
}
