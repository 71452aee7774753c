/*
 * Supplies the QuillWrite01 stroke icon as an extension on Stroke. On the first read, the getter
 * builds a 24 dp vector of two black outline paths on a 24-unit viewport, stores it in the private
 * file-level cache and returns it.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val Stroke.QuillWrite01: ImageVector
    get() {
        // Later reads return the cached instance, so every caller gets the same ImageVector.
        if (_quillWrite01 != null) {
            return _quillWrite01!!
        }
        _quillWrite01 = Builder(name = "QuillWrite01", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // No fill: only a 2-unit black stroke with round caps and joins is drawn.
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                // The five curves end where they start, at (5.07579, 17), so the outline closes
                // without close().
                moveTo(5.07579f, 17.0f)
                curveTo(4.08939f, 4.54502f, 12.9123f, 1.0121f, 19.9734f, 2.22417f)
                curveTo(20.2585f, 6.35185f, 18.2389f, 7.89748f, 14.3926f, 8.61125f)
                curveTo(15.1353f, 9.38731f, 16.4477f, 10.3639f, 16.3061f, 11.5847f)
                curveTo(16.2054f, 12.4534f, 15.6154f, 12.8797f, 14.4355f, 13.7322f)
                curveTo(11.8497f, 15.6004f, 8.85421f, 16.7785f, 5.07579f, 17.0f)
            }
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                // A second, open curve runs from (4, 22) up to (10.5, 10).
                moveTo(4.0f, 22.0f)
                curveTo(4.0f, 15.5f, 7.84848f, 12.1818f, 10.5f, 10.0f)
            }
        }
        .build()
        return _quillWrite01!!
    }

/**
 * Null until the getter first builds the icon.
 */
private var _quillWrite01: ImageVector? = null
