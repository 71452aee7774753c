/*
 * Provides an AeMode lookup by integer value and the one-axis math that re-places content when its
 * scale changes around a focus point. panTransformAndScale turns the current offset into the focus
 * point's fractional position within the content at the old scale. It then puts that same fraction
 * under center at the new scale, with separate branches for content at least as wide as the frame,
 * content still fitting inside it, and content that overflows only after scaling.
 */
package me.quanebex.hugeicons.stroke

import androidx.camera.camera2.pipe.AeMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Returns null when no entry in AeMode.values carries this value; if several match, the first
 * listed wins.
 */
public fun fromIntOrNull(value: Int): AeMode? = AeMode.values.firstOrNull { it.value == value }

public fun panTransformAndScale(
    offset: Float,
    center: Float,
    frame: Float,
    size: Float,
    fromScale: Float,
    toScale: Float,
): Float {
    val fromSize = fromScale * size
    val toSize = size * toScale
    // This is the gap on each side of unscaled content inside the frame, and it is negative when
    // the content is larger.
    val fixOffset = (frame - size) / 2.0f
    // Position of the focus point inside the content at the old scale, as a fraction of its size.
    val anchorRatio = (when {
        size >= frame -> (fromSize - size) / 2.0f
        !(fromSize > frame) && !(frame > size) -> -((frame - fromSize) / 2.0f)
        else -> (fromSize - size) / 2.0f - fixOffset
    } - offset + center) / fromSize
    // For example, with size 100, frame 100, fromScale 1, toScale 2, offset 0 and center 50:
    // anchorRatio is 0.5, so the result is 50 + 50 - 100 = 0, and the centered point stays
    // centered.
    return if (size >= frame) {
        (toSize - size) / 2.0f + center - anchorRatio * toScale * size
    } else if (toSize > frame) {
        (toSize - size) / 2.0f - fixOffset + center - anchorRatio * toScale * size
    } else {
        -((frame - toSize) / 2.0f) + center - anchorRatio * toSize
    }
}
