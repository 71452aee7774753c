/*
 * Builds the Pin shape on the first read, and the lazy delegate returns that same vector on later
 * reads.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Placeholder art for the "Pin" icon: one solid shape. */
val Pin: ImageVector by lazy {
    ImageVector.Builder(name = "Pin", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f)
        .apply {
            path(fill = SolidColor(Color.Black)) {
                // The tip is at the top, at (12, 2), and the base runs along y = 14 from x 19 to x
                // 5; close() goes back to the tip.
                moveTo(12.0f, 2.0f)
                lineTo(19.0f, 14.0f)
                lineTo(5.0f, 14.0f)
                close()
            }
        }
        .build()
}
