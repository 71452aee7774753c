/*
 * Defines one outlined 24-by-24 icon, built lazily and cached in a private nullable field. The
 * first read runs Builder with two stroked paths and build, then stores the result. Every later
 * read returns that stored instance. The JvmName annotation makes Java see the top-level getter on
 * a class named Brain02Kt instead of one derived from the file name.
 */
@file:JvmName("Brain02Kt")

package com.dokar.sonner.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Round
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val Brain02: ImageVector
    get() {
        // Once the field holds a value, both paths are skipped and the cached icon is returned.
        if (_brain02 != null) {
            return _brain02!!
        }
        _brain02 = Builder(
            name = "Brain02",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // The first path is a single open stroke. It rises from (4.22, 21.99) to y 18.45,
            // curves around the top and right side, and ends at (12, 19.70) without a close.
            path(
                fill = null,
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 2.0f,
                strokeLineCap = Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero
            ) {
                moveTo(4.22222f, 21.9948f)
                verticalLineTo(18.4451f)
                curveTo(4.22222f, 17.1737f, 3.88927f, 16.5128f, 3.23482f, 15.4078f)
                curveTo(2.4503f, 14.0833f, 2.0f, 12.5375f, 2.0f, 10.8866f)
                curveTo(2.0f, 5.97866f, 5.97969f, 2.0f, 10.8889f, 2.0f)
                curveTo(15.7981f, 2.0f, 19.7778f, 5.97866f, 19.7778f, 10.8866f)
                curveTo(19.7778f, 11.4663f, 19.7778f, 11.7562f, 19.802f, 11.9187f)
                curveTo(19.8598f, 12.3072f, 20.0411f, 12.6414f, 20.2194f, 12.9873f)
                // The two straight segments meet at (22, 16.44), giving a sharp point in an
                // otherwise curved outline.
                lineTo(22.0f, 16.4407f)
                lineTo(20.6006f, 17.1402f)
                curveTo(20.195f, 17.3429f, 19.9923f, 17.4443f, 19.851f, 17.6314f)
                curveTo(19.7097f, 17.8184f, 19.67f, 18.0296f, 19.5904f, 18.4519f)
                lineTo(19.5826f, 18.4931f)
                curveTo(19.4004f, 19.4606f, 19.1993f, 20.5286f, 18.6329f, 21.2024f)
                curveTo(18.4329f, 21.4403f, 18.1853f, 21.6336f, 17.9059f, 21.7699f)
                curveTo(17.4447f, 21.9948f, 16.8777f, 21.9948f, 15.7437f, 21.9948f)
                curveTo(15.219f, 21.9948f, 14.6928f, 22.0069f, 14.1682f, 21.9942f)
                curveTo(12.9247f, 21.9639f, 12.0f, 20.9184f, 12.0f, 19.7044f)
            }
            path(
                fill = null,
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 2.0f,
                strokeLineCap = Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero
            ) {
                moveTo(14.388f, 10.5315f)
                curveTo(13.9617f, 10.5315f, 13.5729f, 10.3702f, 13.2784f, 10.1048f)
                // Each moveTo back to (14.388, 10.5315) starts a new subpath from the same point.
                // As a result, three strokes branch out from it rather than continuing from where
                // the previous curve ended.
                moveTo(14.388f, 10.5315f)
                curveTo(14.388f, 11.6774f, 13.7241f, 12.7658f, 12.4461f, 12.7658f)
                curveTo(11.1681f, 12.7658f, 10.5043f, 13.8541f, 10.5043f, 15.0f)
                moveTo(14.388f, 10.5315f)
                curveTo(16.5373f, 10.5315f, 16.5373f, 7.18017f, 14.388f, 7.18017f)
                curveTo(14.1927f, 7.18017f, 14.0053f, 7.21403f, 13.8312f, 7.27624f)
                curveTo(13.9362f, 4.77819f, 10.3349f, 4.1f, 9.51923f, 6.44018f)
                // The jump to (10.504, 8.297) draws a stroke that ends at (9.519, 6.440), the same
                // point where the curve before it ended.
                moveTo(10.5043f, 8.29729f)
                curveTo(10.5043f, 7.52323f, 10.1133f, 6.8411f, 9.51923f, 6.44018f)
                // Restarting at (9.519, 6.440) lets the last branch leave from that shared point,
                // and it ends open at (7.98, 12.05).
                moveTo(9.51923f, 6.44018f)
                curveTo(7.66742f, 5.19034f, 5.19883f, 7.4331f, 6.37324f, 9.43277f)
                curveTo(4.40226f, 9.72827f, 4.61299f, 12.7658f, 6.6205f, 12.7658f)
                curveTo(7.18344f, 12.7658f, 7.68111f, 12.4844f, 7.98234f, 12.0538f)
            }
        }
            .build()
        return _brain02!!
    }

private var _brain02: ImageVector? = null
