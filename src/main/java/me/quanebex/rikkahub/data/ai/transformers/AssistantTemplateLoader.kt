package me.quanebex.rikkahub.data.ai.transformers

import android.content.Context
import io.pebbletemplates.pebble.loader.Loader
import io.pebbletemplates.pebble.loader.StringLoader

/**
 * The Pebble loader of the DI module's engine: an assistant's template is its own text, so the
 * template name is the template, as Pebble's [StringLoader] reads it.
 */
class AssistantTemplateLoader(
    private val context: Context,
) : Loader<String> by StringLoader()
