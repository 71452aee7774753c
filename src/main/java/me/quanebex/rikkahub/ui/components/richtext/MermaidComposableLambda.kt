/*
 * Holds a code string, modifier and flags so a composable can be invoked later as a plain object,
 * with classId choosing whether that code draws as a Mermaid diagram, a simple HTML block or an
 * overview metric card.
 */
package me.quanebex.rikkahub.ui.components.richtext

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import me.quanebex.rikkahub.ui.pages.extensions.OverviewMetricCard

class MermaidComposableLambda(val code: String, val modifier: Modifier, val flags: Int, val classId: Int) {
  // This form always draws the metric card
  constructor(code: String, flags: Int, modifier: Modifier, @Suppress("UNUSED_PARAMETER") changed: Int) : this(code, modifier, flags, 2)

  @Composable
  operator fun invoke() {
    // flags reaches only the metric card branch, and any classId other than 0 or 1 falls through
    // to it.
    when (classId) {
      0 -> Mermaid(code, modifier)
      1 -> SimpleHtmlBlock(code, modifier)
      else -> OverviewMetricCard(code, flags, modifier)
    }
  }
}
