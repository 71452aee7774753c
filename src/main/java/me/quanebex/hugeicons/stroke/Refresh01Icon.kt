/*
 * Draws the refresh icon as an extension on Stroke. The first read builds two open, round-capped
 * strokes, an almost closed circle and a corner mark at its open end, and stores them in
 * _refresh01, which only this getter writes. Later reads return that stored vector.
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

public val Stroke.Refresh01: ImageVector
    get() {
        if (_refresh01 != null) {
            return _refresh01!!
        }
        _refresh01 = Builder(name = "Refresh01", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                // The arc starts at (20.49, 15), sweeps through the bottom (12, 21), the left (3,
                // 12) and the top (12, 3), and stops at (20.29, 8.5), so a gap is left on the
                // right between y 8.5 and y 15.
                moveTo(20.4879f, 15.0f)
                curveTo(19.2524f, 18.4956f, 15.9187f, 21.0f, 12.0f, 21.0f)
                curveTo(7.02943f, 21.0f, 3.0f, 16.9706f, 3.0f, 12.0f)
                curveTo(3.0f, 7.02943f, 7.02943f, 3.0f, 12.0f, 3.0f)
                curveTo(15.7292f, 3.0f, 18.9286f, 5.26806f, 20.2941f, 8.5f)
            }
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                // The corner runs right along y = 9 to x 18, turns through a rounded bend near
                // (21, 9), and then goes up the x = 21 line to y = 3, beside the upper end of the
                // arc.
                moveTo(15.0f, 9.0f)
                horizontalLineTo(18.0f)
                curveTo(19.4142f, 9.0f, 20.1213f, 9.0f, 20.5607f, 8.56066f)
                curveTo(21.0f, 8.12132f, 21.0f, 7.41421f, 21.0f, 6.0f)
                verticalLineTo(3.0f)
            }
        }
        .build()
        // The assignment above has just run, so the value is not null here.
        return _refresh01!!
    }

private var _refresh01: ImageVector? = null
