/*
 * Provides a composable pager wrapper and a helper that picks a camera id to skip. ZoomablePager
 * makes its modifier fill the maximum size and hands the pager state inside the
 * ZoomablePagerState, along with spacing, off-screen page count, scroll flag and fling behavior,
 * to SupportedHorizonPager, which renders each page through the content lambda.
 * decideSkippedCameraIdByHeuristic reads the LENS_FACING metadata of camera "0" or "1", depending
 * on the requested facing. It returns the other camera's id when the probed camera already
 * matches, and null otherwise.
 */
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
    // Only the inner pagerState of the ZoomablePagerState is passed on, and the page index is
    // forwarded unchanged to content.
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

public fun decideSkippedCameraIdByHeuristic(cameraDevices: CameraDevicesImpl, lensFacing: Int?): String? {
    // A null lensFacing skips all probing and falls through to return null.
    if (lensFacing != null) {
        try {
            if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                // Camera "0" already faces back, so camera "1" is the one to skip.
                val metadata = cameraDevices.awaitCameraMetadata(CameraId("0"))
                val facing = metadata[CameraCharacteristics.LENS_FACING]
                // A missing LENS_FACING entry counts as no match. For example, with lensFacing
                // BACK, camera "0" reporting BACK yields "1", while camera "0" reporting FRONT
                // yields null.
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
            // The error is written only when the CameraX Logger reports ERROR as enabled for the
            // same CXCP tag.
            if (Logger.isLogLevelEnabled(Log.ERROR, "CXCP")) {
                Log.e(
                    "CXCP",
                    "Received Do Not Disturb exception while deciding camera id to skip. Please turn off Do Not Disturb mode"
                )
            }
        }
    }
    // This is reached when lensFacing is null or neither front nor back, when the probed camera
    // does not match, or after the caught exception.
    return null
}

