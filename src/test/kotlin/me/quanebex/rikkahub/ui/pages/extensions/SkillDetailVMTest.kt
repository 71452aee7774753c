/*
 * Adds a skill with one nested file and one top-level file, then checks the tree the detail view
 * model builds. The folder comes first, then the files, which include SKILL.md as well as a.md.
 * Every path is relative to the skill's root, not to its folder.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.data.files.SkillManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkillDetailVMTest {
    @Test
    fun theTreeListsFoldersFirstWithPathsRelativeToTheSkill() = runBlocking {
        val koin = GlobalContext.get()
        val manager = koin.get<SkillManager>()
        manager.addSkill("---\nname: my-skill\n---\n")
        manager.addFile("my-skill", "examples/basic.md", "例子")
        manager.addFile("my-skill", "a.md", "a")
        val vm = koin.get<SkillDetailVM>()
        vm.load("my-skill")
        // Waits up to five seconds for the first tree that is not empty.
        val tree = withTimeout(5_000) { vm.tree.first { it.isNotEmpty() } }

        // A folder is rendered as its path, a slash and its children's paths, so the folder
        // examples with the child examples/basic.md gives examples/examples/basic.md. The cast
        // assumes folders hold only files, which is true of this tree.
        val names = tree.map { node ->
            when (node) {
                is SkillFileNode.DirNode -> node.path + "/" + node.children.joinToString { (it as SkillFileNode.FileNode).file.path }
                is SkillFileNode.FileNode -> node.file.path
            }
        }
        assertEquals(listOf("examples/examples/basic.md", "SKILL.md", "a.md"), names)
    }
}
