/*
 * Checks three pure helpers behind character-card updates with fixed inputs and expected outputs:
 * keyword merging, the test for when a field change needs review, and the choice between the old
 * text and the model's new text.
 */
package me.quanebex.rikkahub.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the card update rests on: keyword merging, conflict review, placeholder values. */
class CharacterCardRulesTest {
    @Test
    fun mergedKeywordsKeepTheNameAndAtMostFiveOthersNewFirst() {
        // Expected order: the name, then its parts split at "·", then new terms, then old ones
        // until there are five non-name terms; the repeated "星", "她" and "旧四" are left out.
        val merged = mergeCharacterKeywords("艾琳·星", listOf("旧一", "旧二", "旧三", "旧四"), listOf("小艾", "星", "她", "新二"))
        assertEquals(listOf("艾琳·星", "艾琳", "星", "小艾", "新二", "旧一", "旧二", "旧三"), merged)
    }

    @Test
    fun onlyAChangeSharingLittleWithTheOldTextIsReviewed() {
        assertTrue(shouldReviewCharacterStateConflict("灰色斗篷", "红色长裙"))
        assertFalse(shouldReviewCharacterStateConflict("灰色斗篷，皮靴", "灰色斗篷，红色皮靴"))
        assertFalse(shouldReviewCharacterStateConflict("", "红色长裙"))
    }

    @Test
    fun aPlaceholderKeepsTheOldText() {
        assertEquals("灰色斗篷", resolveCharacterCardFieldUpdate(120, "灰色斗篷", "无"))
        assertEquals("灰色斗篷", resolveCharacterCardFieldUpdate(120, "灰色斗篷", "N/A"))
        assertEquals("红色长裙", resolveCharacterCardFieldUpdate(120, "灰色斗篷", "红色长裙。"))
    }
}
