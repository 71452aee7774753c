package me.quanebex.rikkahub.utils

import android.content.Context

/**
 * Plays the app's short sound effects (res/raw), built by the DI module with the app's context.
 */
class SoundEffectPlayer(
    private val context: Context,
)
