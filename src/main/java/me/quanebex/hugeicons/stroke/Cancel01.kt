/*
 * Builds the cancel cross only once, on the first read of cancel01, because the lazy delegate
 * keeps the built vector and returns that same one on later reads.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Placeholder art for the "Cancel01" icon: a cross of two strokes. */
val cancel01: ImageVector by lazy {
    ImageVector.Builder(name = "Cancel01", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f)
        .apply {
            // No fill is given, so only the 2-unit stroke shows, and the round caps round off all
            // four line ends.
            path(stroke = SolidColor(Color.Black), strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round) {
                moveTo(6.0f, 6.0f)
                lineTo(18.0f, 18.0f)
                // moveTo lifts the pen, so the two diagonals are separate segments that cross at
                // (12, 12).
                moveTo(18.0f, 6.0f)
                lineTo(6.0f, 18.0f)
            }
        }
        .build()
}
