package me.quanebex.rikkahub.data.ai.transformers

import android.content.Context
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Assistant

/**
 * What the transformers of one request may read: the app [context], the [settings] and
 * [assistant] in force, the chat [model], and the [providerManager] for steps that ask a model
 * themselves.
 */
data class TransformContext(
    val context: Context,
    val settings: Settings,
    val assistant: Assistant,
    val model: Model,
    val providerManager: ProviderManager,
)
