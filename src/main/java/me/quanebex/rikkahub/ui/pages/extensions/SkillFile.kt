package me.quanebex.rikkahub.ui.pages.extensions

import java.io.File

/**
 * A file of a skill's folder: its [name], its [path] relative to the folder (with `/`), and the
 * [file] itself.
 */
data class SkillFile(
    val name: String,
    val path: String,
    val file: File,
)
