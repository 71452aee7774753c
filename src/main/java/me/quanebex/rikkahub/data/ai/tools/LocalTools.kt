package me.quanebex.rikkahub.data.ai.tools

import android.content.Context
import me.quanebex.rikkahub.data.event.AppEventBus

/**
 * The assistant's on-device tools, built by the DI module; its tools come with the work that hands
 * them to the model.
 */
class LocalTools(
    private val context: Context,
    private val eventBus: AppEventBus,
)
