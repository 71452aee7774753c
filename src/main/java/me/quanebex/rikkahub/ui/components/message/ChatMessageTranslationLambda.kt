/*
 * Renders a chat message's translation in Compose, using one callable class for both the outer
 * card and its body. An instance with classId 0 runs inside an animated-visibility scope and draws
 * a tinted, full-width card. Inside that card it builds a second instance with classId 1 and
 * invokes it with the card's column scope. That inner instance checks whether the text is still
 * the localized translating placeholder. If it is, it shows a small spinner with a pulsing label;
 * otherwise it renders the text as markdown and passes link clicks to onLinkClick.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.richtext.MarkdownBlock

class ChatMessageTranslationLambda(val classId: Int, val text: String, val onLinkClick: (String) -> Unit) {
  // classId 0 draws the translation card, any other value draws the card's content
  @Composable
  operator fun invoke(scope: Any) {
    // scope is typed Any, so each branch casts it to the scope it needs, and passing the other
    // kind of scope throws ClassCastException.
    when (classId) {
      0 -> {
        scope as AnimatedVisibilityScope
        // The container uses primaryContainer at 30 percent alpha, so the card shows as a light
        // tint behind the message.
        Card(
          modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
          shape = MaterialTheme.shapes.medium,
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f))
        ) {
          // Here this is the card's ColumnScope, which satisfies the cast in the else branch.
          ChatMessageTranslationLambda(1, text, onLinkClick)(this)
        }
      }
      else -> {
        scope as ColumnScope
        val it = stringResource(R.string.translating)
        // Loading is detected only by comparing with the localized placeholder, so any text
        // exactly equal to that string shows the indicator instead of markdown.
        val isLoading = text == it
        if (isLoading) {
          Row(modifier = Modifier.padding(12.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
            val infiniteTransition = rememberInfiniteTransition("loading")
            // Alpha moves linearly from 0.3 to 1 over 1000 ms and then back, so one full fade
            // cycle lasts 2000 ms and repeats for as long as the row stays composed.
            val alpha by infiniteTransition.animateFloat(initialValue = 0.3f, targetValue = 1f, animationSpec = infiniteRepeatable(animation = tween(durationMillis = 1000, easing = LinearEasing), repeatMode = RepeatMode.Reverse), label = "alpha")
            val it_1 = stringResource(R.string.translating)
            Text(text = it_1, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.graphicsLayer(alpha = alpha))
          }
        } else {
          // animateContentSize smooths height changes when the markdown content grows or shrinks
          // between recompositions.
          MarkdownBlock(content = text, modifier = Modifier.padding(12.dp).animateContentSize(), onLinkClicked = onLinkClick)
        }
      }
    }
  }
}
