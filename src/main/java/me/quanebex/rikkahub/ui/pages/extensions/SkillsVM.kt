package me.quanebex.rikkahub.ui.pages.extensions

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.files.SkillManager
import me.quanebex.rikkahub.data.files.SkillMetadata

/**
 * The skills page's view model: the list of skills as [skillManager] finds them, and the page's
 * actions. Each action reports to its `onResult` whether it worked and a message to show.
 */
class SkillsVM(
    val context: Context,
    val skillManager: SkillManager,
    val filesManager: FilesManager,
) : ViewModel() {
    val _skills = MutableStateFlow<List<SkillMetadata>>(emptyList())
    val skills: StateFlow<List<SkillMetadata>> = _skills

    init {
        refresh()
    }

    /** Reads the list of skills again. */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            _skills.value = skillManager.listSkills()
        }
    }

    /** Adds the skill whose SKILL.md is [content]. */
    fun addSkill(content: String, onResult: (Boolean, String) -> Unit) = launchAction(onResult) {
        "已添加技能 " + skillManager.addSkill(content).name
    }

    fun deleteSkill(name: String) = launchAction({ _, _ -> }) {
        skillManager.deleteSkill(name)
        "已删除技能 $name"
    }

    /** Imports the skills of the repository at [url]. */
    fun importFromRepository(url: String, onResult: (Boolean, String) -> Unit) = launchAction(onResult) {
        val imported = skillManager.importFromRepository(url)
        if (imported.isEmpty()) error("仓库中没有技能") else "已导入 " + imported.joinToString { it.name }
    }

    private fun launchAction(onResult: (Boolean, String) -> Unit, action: suspend () -> String) {
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { action() } }
            refresh()
            result.fold(
                onSuccess = { onResult(true, it) },
                onFailure = { onResult(false, it.message ?: it.toString()) },
            )
        }
    }
}
