package me.quanebex.tts.provider

import android.content.Context

/**
 * The text-to-speech providers' manager, built by the DI module with the app's context; speech
 * comes with the work that calls it.
 */
class TTSManager(
    private val context: Context,
)
