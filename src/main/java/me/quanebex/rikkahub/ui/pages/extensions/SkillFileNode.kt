package me.quanebex.rikkahub.ui.pages.extensions

/**
 * A node of a skill's file tree, as [SkillDetailVM.buildTree] builds it: a folder with its
 * children, or a file.
 */
sealed interface SkillFileNode {
    data class DirNode(
        val name: String,
        val path: String,
        val children: List<SkillFileNode>,
    ) : SkillFileNode

    data class FileNode(val file: SkillFile) : SkillFileNode
}
