package me.quanebex.rikkahub.data.files

/**
 * A skill as its SKILL.md's front matter gives it: the [name] (also its folder's name under
 * `skills/`) and what it is for.
 */
data class SkillMetadata(
    val name: String,
    val description: String,
)
