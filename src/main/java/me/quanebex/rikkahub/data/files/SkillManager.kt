package me.quanebex.rikkahub.data.files

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * The user's skills, one folder each under `filesDir/skills/<name>/`, holding a `SKILL.md` whose
 * YAML front matter gives the name and description:
 *
 * ```
 * ---
 * name: my-skill
 * description: "..."
 * ---
 *
 * 指令内容...
 * ```
 *
 * Other files of the folder (examples, scripts) belong to the skill too. Repositories are
 * imported through [client] as their `<url>/archive/HEAD.zip` archive.
 */
class SkillManager(
    context: Context,
    private val client: HttpClient,
) {
    private val skillsDir = File(context.filesDir, "skills")

    /** The skills whose folder holds a SKILL.md with a name, by name. */
    fun listSkills(): List<SkillMetadata> =
        skillsDir.listFiles().orEmpty()
            .filter { it.isDirectory }
            .mapNotNull { dir -> File(dir, SKILL_FILE).takeIf { it.isFile }?.let { parseSkillMetadata(it.readText()) } }
            .sortedBy { it.name }

    /** The folder of the skill [name], or null when there is none. */
    fun resolveSkillDir(name: String): File? =
        File(skillsDir, name).takeIf { name.isNotBlank() && it.isDirectory && it.parentFile == skillsDir }

    /**
     * Adds (or replaces) the skill that the SKILL.md [content] describes, in the folder named by
     * its front matter.
     *
     * @throws IllegalArgumentException when the content has no front matter with a name, or the
     * name is not a folder of its own under the skills folder.
     */
    fun addSkill(content: String): SkillMetadata {
        val metadata = requireNotNull(parseSkillMetadata(content)) { "技能内容缺少 name 字段" }
        val dir = File(skillsDir, metadata.name)
        require(isOwnSkillFolder(dir)) { "技能名称无效：${metadata.name}" }
        dir.mkdirs()
        File(dir, SKILL_FILE).writeText(content)
        return metadata
    }

    /** Writes [content] to [path] (relative, folders allowed) in the skill [name]'s folder. */
    fun addFile(name: String, path: String, content: String): File {
        val dir = requireNotNull(resolveSkillDir(name)) { "技能不存在：$name" }
        val file = File(dir, path.trim().trimStart('/'))
        require(file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) { "文件路径无效：$path" }
        file.parentFile?.mkdirs()
        file.writeText(content)
        return file
    }

    /** Deletes the skill [name] with all its files. */
    fun deleteSkill(name: String) {
        resolveSkillDir(name)?.deleteRecursively()
    }

    /**
     * Imports the skills of the repository at [url]: its archive (`<url>/archive/HEAD.zip`,
     * redirects followed) is downloaded, and each folder in it holding a SKILL.md with a name is
     * copied to that name's folder. Returns the imported skills.
     *
     * @throws IOException when the archive cannot be had.
     */
    suspend fun importFromRepository(url: String): List<SkillMetadata> {
        val archiveUrl = url.trim().trimEnd('/').removeSuffix(".git") + "/archive/HEAD.zip"
        val response = client.get(archiveUrl)
        if (!response.status.isSuccess()) throw IOException("下载失败：${response.status}")
        val unpacked = File.createTempFile("skill-import", "").apply { delete(); mkdirs() }
        try {
            unzip(response.readRawBytes(), unpacked)
            return unpacked.walkTopDown()
                .filter { it.isFile && it.name == SKILL_FILE }
                .mapNotNull { skillFile ->
                    parseSkillMetadata(skillFile.readText())
                        ?.takeIf { isOwnSkillFolder(File(skillsDir, it.name)) }
                        ?.also { metadata ->
                        val target = File(skillsDir, metadata.name)
                        target.deleteRecursively()
                        skillFile.parentFile!!.copyRecursively(target)
                    }
                }
                .toList()
        } finally {
            unpacked.deleteRecursively()
        }
    }

    /** Whether [dir] is a folder directly under the skills folder, once `..` and links resolve. */
    private fun isOwnSkillFolder(dir: File): Boolean = dir.canonicalFile.parentFile == skillsDir.canonicalFile

    private fun unzip(bytes: ByteArray, target: File) {
        ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val file = File(target, entry.name)
                if (!file.canonicalPath.startsWith(target.canonicalPath + File.separator)) return@forEach
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }

    companion object {
        const val SKILL_FILE = "SKILL.md"

        /**
         * The name and description of a SKILL.md's front matter (the `key: value` lines between
         * the leading `---` lines, values optionally quoted), or null when it has no front matter
         * or no name.
         */
        fun parseSkillMetadata(content: String): SkillMetadata? {
            val lines = content.trimStart('\uFEFF').lines()
            if (lines.firstOrNull()?.trim() != "---") return null
            val end = lines.drop(1).indexOfFirst { it.trim() == "---" }
            if (end < 0) return null
            val fields = lines.subList(1, end + 1)
                .filter { ':' in it }
                .associate { line ->
                    line.substringBefore(':').trim() to line.substringAfter(':').trim().unquote()
                }
            val name = fields["name"]?.takeIf { it.isNotBlank() } ?: return null
            return SkillMetadata(name = name, description = fields["description"].orEmpty())
        }

        private fun String.unquote(): String =
            if (length >= 2 && (startsWith('"') && endsWith('"') || startsWith('\'') && endsWith('\''))) {
                substring(1, length - 1)
            } else {
                this
            }
    }
}
