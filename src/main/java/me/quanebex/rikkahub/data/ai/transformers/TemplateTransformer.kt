package me.quanebex.rikkahub.data.ai.transformers

import android.content.Context
import io.pebbletemplates.pebble.PebbleEngine

/**
 * Renders the assistant's message templates with the DI module's [engine], whose loader is
 * [AssistantTemplateLoader]; the chat service is built with it.
 */
class TemplateTransformer(
    private val engine: PebbleEngine,
    private val context: Context,
)
