/*
 * Exercises SkillManager, taken from the global Koin graph, through its three ways in: adding a
 * skill from raw SKILL.md text, importing the skills under a repository path served by
 * RepoHostStandIn, and parsing front matter on its own. Each test checks listSkills and
 * resolveSkillDir against what was written, so adding, listing, lookup and deletion are verified
 * together.
 */
package me.quanebex.rikkahub.data.files

import kotlinx.coroutines.runBlocking
import me.quanebex.stubs.RepoHostStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SkillManagerTest {
    /**
     * Lazy, so the Koin lookup is deferred until a test first touches manager.
     */
    private val manager by lazy { GlobalContext.get().get<SkillManager>() }

    @Test
    fun aSkillAddedFromItsContentIsListedByItsFrontMatterUntilDeleted() {
        manager.addSkill("---\nname: my-skill\ndescription: \"demo\"\n---\n\n指令内容")
        assertEquals(listOf(SkillMetadata("my-skill", "demo")), manager.listSkills())
        // The body after the closing front-matter marker is kept in the skill directory's
        // SKILL.md, so the stored file ends with the instruction text.
        assertTrue(File(manager.resolveSkillDir("my-skill"), "SKILL.md").readText().endsWith("指令内容"))

        manager.deleteSkill("my-skill")
        assertEquals(emptyList<SkillMetadata>(), manager.listSkills())
        assertNull(manager.resolveSkillDir("my-skill"))
    }

    @Test
    fun theSkillsOfARepositoryAreImportedFromItsArchive() = runBlocking {
        val repos = Files.createTempDirectory("repos").toFile()
        File(repos, "demo/skills/tools/summary").mkdirs()
        // README.md lies beside the skill folder with no front matter, and the single expected
        // result shows it is not imported, while the nested examples file is copied along with its
        // skill.
        File(repos, "demo/skills/README.md").writeText("not a skill")
        File(repos, "demo/skills/tools/summary/SKILL.md").writeText("---\nname: summary\ndescription: 写摘要\n---\n")
        File(repos, "demo/skills/tools/summary/examples").mkdirs()
        File(repos, "demo/skills/tools/summary/examples/basic.md").writeText("例子")
        val host = RepoHostStandIn(repos).start()
        try {
            val imported = manager.importFromRepository(host.baseUrl + "/demo/skills/")
            assertEquals(listOf(SkillMetadata("summary", "写摘要")), imported)
            assertEquals(imported, manager.listSkills())
            assertEquals("例子", File(manager.resolveSkillDir("summary"), "examples/basic.md").readText())
        } finally {
            host.stop()
        }
    }

    @Test
    fun contentWithoutFrontMatterOrWithoutANameIsNoSkill() {
        // Three rejections: no front matter at all, front matter with no name, and an opening
        // marker that is never closed; a quoted name is unquoted and a missing description becomes
        // an empty string.
        assertNull(SkillManager.parseSkillMetadata("# 只有正文"))
        assertNull(SkillManager.parseSkillMetadata("---\ndescription: \"demo\"\n---\n正文"))
        assertNull(SkillManager.parseSkillMetadata("---\nname: unclosed\n正文"))
        assertEquals(SkillMetadata("x", ""), SkillManager.parseSkillMetadata("---\nname: 'x'\n---"))
        // addSkill throws IllegalArgumentException for nameless content, and the following
        // assertion shows nothing was stored.
        val failure = runCatching { manager.addSkill("---\ndescription: demo\n---\n") }.exceptionOrNull()
        assertTrue(failure is IllegalArgumentException)
        assertEquals(emptyList<SkillMetadata>(), manager.listSkills())
    }
}
