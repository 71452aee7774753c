/*
 * Holds a captured text and list together with a classId, and each invocation with a composer
 * calls one composable with them: id 0 calls CharacterCardDiffReviewCard, id 1 calls
 * RelationshipSubjectSection, and every other id calls LabeledList. The incoming flags argument is
 * not read, because each branch passes its own fixed value through Updater.updateChangedFlags.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import me.quanebex.rikkahub.ui.pages.extensions.LabeledList
import me.quanebex.rikkahub.ui.pages.extensions.RelationshipSubjectSection

private class ChatPageRecomposeLambda(
    private val s: String,
    private val list: List<*>,
    private val classId: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, flags: Int) {
        when (classId) {
            0 -> CharacterCardDiffReviewCard(s, list, composer, Updater.updateChangedFlags(1))
            1 -> RelationshipSubjectSection(s, list, composer, Updater.updateChangedFlags(1))
            2 -> LabeledList(s, list, composer, Updater.updateChangedFlags(7))
            else -> LabeledList(s, list, composer, Updater.updateChangedFlags(7))
        }
    }
}
