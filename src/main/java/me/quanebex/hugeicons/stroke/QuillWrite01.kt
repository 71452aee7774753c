package me.quanebex.hugeicons.stroke

import android.hardware.camera2.CameraCharacteristics
import android.util.Log
import androidx.camera.camera2.pipe.CameraId
import androidx.camera.camera2.pipe.DoNotDisturbException
import androidx.camera.camera2.pipe.internal.CameraDevicesImpl
import androidx.camera.core.Logger
import androidx.compose.foundation.gestures.snapping.SnapFlingBehavior
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jvziyaoyao.scale.zoomable.pager.ZoomablePagerState
import okhttp3.MultipartBody

@Composable
public fun ZoomablePager(
    modifier: Modifier,
    state: ZoomablePagerState,
    itemSpacing: Dp,
    beyondViewportPageCount: Int,
    flingBehavior: SnapFlingBehavior,
    userScrollEnabled: Boolean,
    detectGesture: MultipartBody.Builder,
    content: @Composable (page: Int) -> Unit,
) {
    val scope = rememberCoroutineScope()
    SupportedHorizonPager(
        modifier.fillMaxSize(),
        state.pagerState,
        itemSpacing,
        beyondViewportPageCount,
        userScrollEnabled,
        flingBehavior,
    ) { page ->
        content(page)
    }
}

/**
 * Returns the id of a camera to skip, or null when nothing is decided: lensFacing is null or
 * neither back nor front, the probed camera faces another way, or reading metadata hits Do Not
 * Disturb.
 */
public fun decideSkippedCameraIdByHeuristic(cameraDevices: CameraDevicesImpl, lensFacing: Int?): String? {
    if (lensFacing != null) {
        try {
            if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                // Camera "0" already faces back, so camera "1" is the one to skip.
                val metadata = cameraDevices.awaitCameraMetadata(CameraId("0"))
                val facing = metadata[CameraCharacteristics.LENS_FACING]
                // A camera that reports no facing counts as a mismatch, so nothing is skipped.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return "1"
                }
            } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                // Camera "1" already faces front, so camera "0" is the one to skip.
                val metadata = cameraDevices.awaitCameraMetadata(CameraId("1"))
                val facing = metadata[CameraCharacteristics.LENS_FACING]
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return "0"
                }
            }
        } catch (e: DoNotDisturbException) {
            // The exception is swallowed. The log is written only when the "CXCP" tag allows
            // errors, and the call still falls through to null.
            if (Logger.isLogLevelEnabled(Log.ERROR, "CXCP")) {
                Log.e(
                    "CXCP",
                    "Received Do Not Disturb exception while deciding camera id to skip. Please turn off Do Not Disturb mode"
                )
            }
        }
    }
    return null
}

public val Stroke.QuillWrite01: ImageVector
    get() {
        // Built once on first read and kept in _quillWrite01 for later reads; this getter is the
        // only writer.
        if (_quillWrite01 != null) {
            return _quillWrite01!!
        }
        // Viewport and default size are both 24, so one path unit is one dp at default size.
        _quillWrite01 = Builder(name = "QuillWrite01", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                moveTo(5.07579f, 17.0f)
                curveTo(4.08939f, 4.54502f, 12.9123f, 1.0121f, 19.9734f, 2.22417f)
                curveTo(20.2585f, 6.35185f, 18.2389f, 7.89748f, 14.3926f, 8.61125f)
                curveTo(15.1353f, 9.38731f, 16.4477f, 10.3639f, 16.3061f, 11.5847f)
                curveTo(16.2054f, 12.4534f, 15.6154f, 12.8797f, 14.4355f, 13.7322f)
                curveTo(11.8497f, 15.6004f, 8.85421f, 16.7785f, 5.07579f, 17.0f)
            }
            // A second, separate open stroke from the bottom-left corner, with the same pen
            // settings.
            path(fill = null, stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
                    strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                moveTo(4.0f, 22.0f)
                curveTo(4.0f, 15.5f, 7.84848f, 12.1818f, 10.5f, 10.0f)
            }
        }
        .build()
        return _quillWrite01!!
    }

private var _quillWrite01: ImageVector? = null
