package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Placeholder art for the "Book01" icon: one solid shape (a closed book with its spine on the left). */
val book01: ImageVector by lazy {
    ImageVector.Builder(name = "Book01", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f)
        .apply {
            path(fill = SolidColor(Color.Black)) {
                moveTo(5.0f, 3.0f)
                lineTo(19.0f, 3.0f)
                lineTo(19.0f, 21.0f)
                lineTo(5.0f, 21.0f)
                lineTo(5.0f, 19.0f)
                lineTo(17.0f, 19.0f)
                lineTo(17.0f, 17.0f)
                lineTo(5.0f, 17.0f)
                close()
            }
        }
        .build()
}
