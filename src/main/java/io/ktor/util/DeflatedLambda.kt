/*
 * Private suspend helpers in two groups. The first two adapt a writer or reader scope to deflateTo
 * by supplying the scope's own channel. The rest drive Compose state: they fade an item layer, end
 * a tracked press, animate a float to a callback, and fire haptics from a debounced flow. Each
 * helper's gzip flag picks between two behaviours.
 */
package io.ktor.util

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.debounce

/**
 * The scope's channel is the destination here.
 */
private suspend fun io.ktor.utils.io.WriterScope.deflateWriter(
    channel: io.ktor.utils.io.ByteReadChannel,
    gzip: Boolean,
    pool: io.ktor.utils.io.pool.ObjectPool<*>
) = deflateTo(channel, this.channel, gzip, pool)

/**
 * The scope's channel is the source here.
 */
private suspend fun io.ktor.utils.io.ReaderScope.deflateReader(
    channel: io.ktor.utils.io.ByteWriteChannel,
    gzip: Boolean,
    pool: io.ktor.utils.io.pool.ObjectPool<*>
) = deflateTo(this.channel, channel, gzip, pool)

// Fades the item in, optionally starting from fully hidden; always clears the in-progress flag.
private suspend fun appear(
    gzip: Boolean,
    animation: LazyLayoutItemAnimation,
    spec: androidx.compose.animation.core.FiniteAnimationSpec<Float>,
    layer: androidx.compose.ui.graphics.layer.GraphicsLayer,
) {
    try {
        // Snapping first restarts the fade from fully transparent even if an earlier run stopped
        // midway.
        gzip.let { if (it) animation.visibilityAnimation.snapTo(0f) }
        animation.visibilityAnimation.animateTo(1f, spec) { layer.alpha = value }
    } finally {
        // The flag is reset even if the animation is cancelled.
        animation.isAppearanceAnimationInProgress = false
    }
}

// Ends a pending press as a release or a cancel, then forgets it.
private suspend fun releasePress(
    state: androidx.compose.runtime.MutableState<PressInteraction.Press?>,
    impl: androidx.compose.foundation.interaction.MutableInteractionSourceImpl?,
    gzip: Boolean
) {
    val press = state.value ?: return
    val interaction: Interaction =
        if (gzip) PressInteraction.Release(press) else PressInteraction.Cancel(press)
    impl?.emit(interaction)
    // Clearing after emitting makes a repeat call return at the null check, so a press is never
    // ended twice.
    state.value = null
}

private suspend fun animateValue(
    animatable: androidx.compose.animation.core.Animatable<Float, *>,
    spec: androidx.compose.animation.core.AnimationSpec<Float>,
    gzip: Boolean,
    onEnd: () -> Unit
) {
    val target = if (gzip) 1f else 0f
    animatable.animateTo(target, spec)
    // onEnd is skipped if animateTo is cancelled.
    onEnd()
}

/**
 * Changes arriving within 50 ms of each other yield one haptic pulse; collect suspends until
 * cancelled.
 */
private suspend fun debounceSettings(
    state: androidx.compose.runtime.MutableState<Boolean>,
    gzip: Boolean,
    settings: me.quanebex.rikkahub.data.datastore.Settings,
    feedback: androidx.compose.ui.hapticfeedback.HapticFeedback
) = snapshotFlow { state.value }
    .debounce(50.milliseconds)
    .collect {
        if (gzip) feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
