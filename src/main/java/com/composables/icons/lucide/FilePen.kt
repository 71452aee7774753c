/*
 * Builds two stroked 24-by-24 vector icons lazily, each cached in its own private nullable field.
 * A getter checks its field and, only while it is null, runs Builder with one path, calls build
 * and stores the result. Later reads return that same ImageVector. FilePen is read through the
 * Lucide receiver, while ArrowUp01 is a plain top-level property.
 */
package com.composables.icons.lucide

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val Lucide.FilePen: ImageVector
    get() {
        // A non-null field means the icon was already built, so the path data is not processed
        // again.
        if (_FilePen != null) {
            return _FilePen!!
        }
        // The viewport and the default size are both 24, so one path unit maps to one dp.
        _FilePen = Builder(name = "FilePen", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0x00000000)), stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin =
                    StrokeJoin.Round, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(12.663f, 21.0f)
                horizontalLineTo(18.0f)
                arcTo(2.0f, 2.0f, 0.0f, false, false, 20.0f, 19.0f)
                verticalLineTo(7.0f)
                arcToRelative(2.4f, 2.4f, 0.0f, false, false, -0.706f, -1.695f)
                lineToRelative(-3.588f, -3.588f)
                arcTo(2.4f, 2.4f, 0.0f, false, false, 14.0f, 2.0f)
                horizontalLineTo(6.0f)
                arcToRelative(2.0f, 2.0f, 0.0f, false, false, -2.0f, 2.0f)
                // The page outline stops at (4, 12.337), and the next relative move is offset from
                // there, landing at (12, 7).
                verticalLineToRelative(8.337f)
                moveToRelative(8.0f, -5.337f)
                verticalLineToRelative(5.0f)
                arcTo(1.0f, 1.0f, 0.0f, false, false, 14.0f, 20.0f)
                horizontalLineToRelative(5.0f)
                // This starts a new subpath at (18.672, 12.68), relative to (19, 20). The
                // large-arc flag on the next arc sweeps most of a circle, ending at (21.672,
                // 15.68).
                moveToRelative(-0.328f, -7.32f)
                arcToRelative(2.121f, 2.121f, 0.0f, true, true, 3.0f, 3.0f)
                lineToRelative(-4.012f, 4.012f)
                arcToRelative(2.0f, 2.0f, 0.0f, false, true, -0.997f, 0.54f)
                lineToRelative(-1.343f, 0.377f)
                lineToRelative(0.377f, -1.342f)
                arcToRelative(2.0f, 2.0f, 0.0f, false, true, 0.54f, -0.998f)
                // Closes back to the start of the last subpath at (18.672, 12.68), not to the page
                // outline.
                close()
            }
        }
        .build()
        return _FilePen!!
    }

private var _FilePen: ImageVector? = null

public val ArrowUp01: ImageVector
    get() {
        if (_arrowUp01 != null) {
            return _arrowUp01!!
        }
        _arrowUp01 = Builder(name = "ArrowUp01", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin =
                    StrokeJoin.Round, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // The curves run from (18, 15) up to (12, 9) and back down to (6, 15). With no
                // close, the stroke stays an open chevron.
                moveTo(17.9998f, 15.0f)
                curveTo(17.9998f, 15.0f, 13.5809f, 9.00001f, 11.9998f, 9.0f)
                curveTo(10.4187f, 8.99999f, 5.99985f, 15.0f, 5.99985f, 15.0f)
            }
        }
        .build()
        return _arrowUp01!!
    }

private var _arrowUp01: ImageVector? = null
