package me.quanebex.rikkahub.ui.pages.assistant

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.tts.provider.TTSManager

/**
 * The assistant list page's view model, built by the DI module.
 */
class AssistantVM(
    private val settingsStore: SettingsStore,
    private val mcpManager: McpManager,
    private val ttsManager: TTSManager,
) : ViewModel()
