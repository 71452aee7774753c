/*
 * Each draw pass lays down one tick every 12 dp, starting 8 dp from the top and stopping 8 dp
 * above the bottom. Each tick ends 7 dp from the right edge and extends leftward. A focus y exists
 * only when the item is active, an anchor is selected and previews is non-empty; otherwise every
 * tick keeps its minimum length and faded color. cursorProgress is read during drawing and scales
 * all focus, so the emphasis grows as that value rises from 0.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// Draws the ruler ticks; ticks near the active position grow longer, thicker and take the accent color.
class StoryMemoryWorkbenchLambda78(
    private val isActive: Boolean,
    private val selectedDayAnchor: TimelineAnchor?,
    private val previews: List<*>,
    private val storyDayFraction: Float?,
    private val index: Int,
    private val secondaryColor: Color,
    private val onSurfaceColor: Color,
    private val cursorProgress: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val centerX = size.width - 7.dp.toPx()
            val repeatGap = 12.dp.toPx()
            val coreMinX = 7.dp.toPx()
            val coreMaxX = 50.dp.toPx()
            val activeDistance = 74.dp.toPx()
            val activeY =
                if (isActive && selectedDayAnchor != null && previews.isNotEmpty()) {
                    // Without storyDayFraction the index picks the spot: with 5 previews, index 2
                    // gives 2 / 4 = 0.5; a single preview is fixed at 0.5, which also avoids
                    // dividing by size − 1 = 0.
                    val progress =
                        storyDayFraction
                            ?: if (previews.size == 1) 0.5f else index.toFloat() / (previews.size - 1)
                    val rulerTop = 18.dp.toPx()
                    // Maps progress into the band from 18 dp down to 18 dp above the bottom; for a
                    // height of 236 dp and progress 0.5, that is 18 + 200 × 0.5 = 118 dp.
                    rulerTop + (size.height - 36.dp.toPx()) * progress
                } else {
                    null
                }
            var y = 8.dp.toPx()
            val bottom = size.height - 8.dp.toPx()
            while (y < bottom) {
                // Linear falloff gives 1 at the focus y and 0 from 74 dp away onward; a tick 37 dp
                // away gets 0.5.
                val distance = activeY?.let { (1.0f - abs(y - it) / activeDistance).coerceIn(0.0f, 1.0f) } ?: 0.0f
                // Smoothstep 3d² − 2d³ softens both ends: 0.5 stays 0.5, while 0.25 becomes
                // 0.15625.
                val smoothFocus = distance * distance * (3.0f - 2.0f * distance)
                val lineFocus = cursorProgress.value * smoothFocus
                // Half length runs from 7 dp at no focus to 50 dp at full focus, drawn only to the
                // left of centerX.
                val halfLen = coreMinX + (coreMaxX - coreMinX) * lineFocus
                val strokeWidth = 2.dp.toPx() + 1.2.dp.toPx() * lineFocus
                // Above 0.78 the tick takes the accent color; below that, alpha rises from 0.45
                // toward about 0.72.
                val lineColor =
                    if (lineFocus > 0.78f) secondaryColor else onSurfaceColor.copy(alpha = 0.45f + 0.35f * lineFocus)
                drawLine(
                    color = lineColor,
                    start = Offset(centerX - halfLen, y),
                    end = Offset(centerX, y),
                    strokeWidth = strokeWidth,
                )
                y += repeatGap
            }
        }
    }
}
