package me.quanebex.rikkahub.ui.pages.extensions

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.files.SkillManager
import java.io.File

/**
 * The skill detail view's view model: the file tree of the skill [skillName], and adding and
 * deleting its files.
 */
class SkillDetailVM(
    val context: Context,
    val skillManager: SkillManager,
) : ViewModel() {
    /** The skill shown; set by [load]. */
    var skillName: String = ""
        private set

    val _tree = MutableStateFlow<List<SkillFileNode>>(emptyList())
    val tree: StateFlow<List<SkillFileNode>> = _tree

    /** Shows the skill [name] and reads its tree. */
    fun load(name: String) {
        if (name != skillName) _tree.value = emptyList()
        skillName = name
        refresh()
    }

    /** Reads the tree again; it stays as it was when the skill's folder is gone. */
    fun refresh() {
        val name = skillName
        viewModelScope.launch(Dispatchers.IO) {
            val skillDir = skillManager.resolveSkillDir(name)
            if (skillDir != null) {
                val nodes = buildTree(skillDir, skillDir)
                if (name == skillName) _tree.value = nodes
            }
        }
    }

    /**
     * The nodes of [dir]'s content, folders first, each by name; paths are relative to [root].
     */
    fun buildTree(dir: File, root: File): List<SkillFileNode> =
        dir.listFiles().orEmpty()
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name }))
            .map { file ->
                val path = file.relativeTo(root).invariantSeparatorsPath
                if (file.isDirectory) {
                    SkillFileNode.DirNode(file.name, path, buildTree(file, root))
                } else {
                    SkillFileNode.FileNode(SkillFile(file.name, path, file))
                }
            }

    /** The text of [file]. */
    fun readFile(file: SkillFile): String = file.file.readText()

    fun addFile(path: String, content: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { skillManager.addFile(skillName, path, content) }
            }
            refresh()
            onResult(result.isSuccess, result.exceptionOrNull()?.let { it.message ?: it.toString() } ?: "已添加文件 $path")
        }
    }

    fun deleteFile(file: SkillFile) {
        viewModelScope.launch(Dispatchers.IO) {
            file.file.delete()
            refresh()
        }
    }
}
