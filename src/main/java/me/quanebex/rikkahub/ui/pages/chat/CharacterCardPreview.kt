/*
 * Builds the card review sheet content from card pairs and new cards. For each pair it reads every
 * CharacterCardField from both sides, keeps the fields whose values differ and passes them to
 * CharacterCardDiffReviewCard. For each new card it passes label and value pairs to ReviewCard.
 * Rows follow the declaration order of CharacterCardField.entries.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.service.CharacterCardField

/**
 * The sheet "角色卡复核" of a card update (source for ChatPageLambda74 id 0, characterCardPreview):
 * for each updated (old, new) pair a [CharacterCardDiffReviewCard] of the fields that differ,
 * headed by the old name; for each new card a [ReviewCard] "新角色：name" of its non-blank fields.
 */
@Composable
fun CharacterCardPreview(
    updatedCards: List<Pair<CharacterCard, CharacterCard>>,
    newCards: List<CharacterCard>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(
            stringResource(R.string.character_card_review_title),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 12.dp),
        )
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A pair with no differing field still gets a card holding only the old name; if the
            // name is one of the fields and it changed, the header keeps the old name and the
            // change row shows the new one.
            updatedCards.forEach { (oldCard, newCard) ->
                CharacterCardDiffReviewCard(
                    oldCard.name,
                    CharacterCardField.entries
                        .filter { it.read(oldCard) != it.read(newCard) }
                        .map { CharacterCardFieldChange(it.label, it.read(oldCard), it.read(newCard)) },
                )
            }
            // Blank fields are dropped, so a new card whose fields are all blank shows only its
            // badge line.
            newCards.forEach { card ->
                ReviewCard(
                    stringResource(R.string.character_card_review_new_badge, card.name),
                    CharacterCardField.entries.filter { it.read(card).isNotBlank() }.map { it.label to it.read(card) },
                )
            }
        }
    }
}
