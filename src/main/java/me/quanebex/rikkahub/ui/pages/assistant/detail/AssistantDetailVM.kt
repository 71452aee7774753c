package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import androidx.lifecycle.ViewModel
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO
import me.quanebex.rikkahub.data.files.SkillManager
import me.quanebex.rikkahub.data.repository.MemoryRepository

/**
 * The assistant detail page's view model, built by the DI module.
 */
class AssistantDetailVM(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
    private val memoryRepository: MemoryRepository,
    private val mcpManager: McpManager,
    private val skillManager: SkillManager,
    private val managedFileDAO: ManagedFileDAO,
) : ViewModel()
