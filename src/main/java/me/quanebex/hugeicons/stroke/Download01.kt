/*
 * Builds the download shape once, on the first read of download01, and then returns the same
 * ImageVector on every later read.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Placeholder art for the "Download01" icon: one solid shape (an arrow pointing down). */
val download01: ImageVector by lazy {
    ImageVector.Builder(name = "Download01", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f)
        .apply {
            path(fill = SolidColor(Color.Black)) {
                // The triangle's flat edge runs along y = 10 from x 5 to x 19, and its tip is at
                // (12, 20) near the bottom; close() draws the edge back.
                moveTo(5.0f, 10.0f)
                lineTo(19.0f, 10.0f)
                lineTo(12.0f, 20.0f)
                close()
            }
        }
        .build()
}
