/*
 * Draws one updated character card's diff. It takes a prepared list of field changes and, in list
 * order, emits a label, the optional old text and the new text for each one, without comparing
 * values itself.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

/**
 * An updated character card in the card review (ChatPageKt.CharacterCardDiffReviewCard, recomposed
 * by ChatPageComposeLambda.2 id 0): the card's name [title], then each changed field with its old
 * text struck through above the new one.
 */
@Composable
fun CharacterCardDiffReviewCard(title: String, changes: List<CharacterCardFieldChange>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            // An empty changes list leaves only the title on the card.
            changes.forEach { change ->
                Column {
                    Text(change.label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    // A blank old value, such as a field filled for the first time, shows no
                    // struck-through line, so only the new text appears.
                    if (change.before.isNotBlank()) {
                        Text(
                            change.before,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textDecoration = TextDecoration.LineThrough,
                        )
                    }
                    // The new text is always drawn, even when blank, so a cleared field shows its
                    // label, the struck old text and an empty line.
                    Text(change.after, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
