/*
 * Checks two pure story-memory helpers: whether a stored branch path fits the current branch, and
 * how story time text is normalised.
 */
package me.quanebex.rikkahub.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules story memory rests on: which branch a memory belongs to, and story times. */
class StoryMemoryRulesTest {
    @Test
    fun memoryBelongsToTheBranchesItsPathStarts() {
        // A path fits when it is a prefix of the current branch; an empty or unparseable path fits
        // any branch.
        assertTrue(isBranchCompatible("""["a","b"]""", listOf("a", "b", "c")))
        assertFalse(isBranchCompatible("""["a","x"]""", listOf("a", "b", "c")))
        assertFalse(isBranchCompatible("""["a","b","c","d"]""", listOf("a", "b", "c")))
        assertTrue(isBranchCompatible("[]", listOf("a")))
        assertTrue(isBranchCompatible("not json", listOf("a")))
    }

    @Test
    fun storyTimesJoinDateAndClockTime() {
        // Surrounding spaces are removed and the date and clock time are joined with "T"; text in
        // any other form is kept as given.
        assertEquals("1997-12-24T19:40", normalizeStoryTimeText(" 1997-12-24 19:40 "))
        assertEquals("圣诞夜八点", normalizeStoryTimeText("圣诞夜八点"))
    }
}
