package me.quanebex.rikkahub

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.datastore.S3Config
import me.quanebex.stubs.LlmStandIn
import me.quanebex.stubs.RepoHostStandIn
import me.quanebex.stubs.S3StandIn
import me.quanebex.stubs.WebDavStandIn
import me.quanebex.stubs.readReplies
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.uuid.Uuid

/**
 * The README's start command: runs the app and plays the steps file named by -Dsteps, one step a
 * line: `tap TEXT`, `type TEXT`, `scroll [TEXT]`, `slide TEXT VALUE`, `wait MS`, `back`,
 * `screenshot NAME`, `pick PATH` (answers the document picker with that file; a relative PATH is
 * taken from -Droot), `requests` (prints the system text of the chat requests that the model
 * stand-in got since the last such step). After each step it prints the screen's text;
 * screenshots go to -Dshots (default target/screenshots) as NAME.png.
 *
 * The app's storage is kept in -Ddata between runs, as a phone keeps it. The language-model
 * stand-in runs on a loopback port (with the replies of -Dreplies, if given), and the one
 * provider setting that points at this machine is set to it. So are the WebDAV and S3 settings, to
 * the backup stand-ins, whose storage is kept in app-backups/ beside -Ddata. The repository host
 * stand-in serves the folders of -Drepos (default stubs/repos) on port [REPO_HOST_PORT].
 * Not part of the test suite (surefire excludes it unless -Dtest names it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun run() {
        val steps = File(checkNotNull(System.getProperty("steps")) { "give the steps file with -Dsteps=FILE" })
        val shots = File(System.getProperty("shots") ?: "target/screenshots")
        val data = File(System.getProperty("data") ?: "target/app-data")
        val application = ApplicationProvider.getApplicationContext<Application>()
        if (data.exists()) data.copyRecursively(application.dataDir, overwrite = true)
        val root = File(System.getProperty("root") ?: ".")
        val llm = LlmStandIn(replies = System.getProperty("replies")?.let { readReplies(File(it)) }.orEmpty()).start()
        val repoHost = RepoHostStandIn(File(System.getProperty("repos") ?: "../stubs/repos"), REPO_HOST_PORT).start()
        val backups = data.absoluteFile.resolveSibling("app-backups")
        val webDav = WebDavStandIn(File(backups, "webdav")).start()
        val s3 = S3StandIn(File(backups, "s3")).start()
        val koin = GlobalContext.get()
        runBlocking {
            koin.get<SettingsStore>().update { settings ->
                settings.copy(
                    providers = settings.providers.filter { it.id != STAND_IN_PROVIDER } + standIn(llm.baseUrl),
                    webDavConfig = settings.webDavConfig.copy(url = webDav.url),
                    s3Config = S3Config(
                        endpoint = s3.endpoint,
                        bucket = s3.bucket,
                        accessKeyId = s3.accessKey,
                        secretAccessKey = s3.secretKey,
                        items = settings.s3Config.items,
                    ),
                )
            }
        }

        val app = AppDriver()
        println("== start\n${app.texts().joinToString("\n")}")
        for (line in steps.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            when (verb) {
                "tap" -> app.tap(arg)
                "type" -> app.type(arg.replace("\\n", "\n"))
                "scroll" -> app.scroll(arg)
                "slide" -> app.slide(arg.substringBeforeLast(' '), arg.substringAfterLast(' ').toFloat())
                "wait" -> app.pass(arg.toLong())
                "back" -> app.back()
                "screenshot" -> println("saved ${app.screenshot(File(shots, "$arg.png")).absolutePath}")
                "pick" -> app.pick(File(arg).takeIf { it.isAbsolute } ?: File(root, arg))
                "requests" -> generateSequence { llm.requests.poll() }.forEach(::printSystemText)
                else -> error("unknown step: $line")
            }
            println("== $line\n${app.texts().joinToString("\n")}")
        }
        app.finish()
        app.settle()
        koin.get<AppDatabase>().close()
        llm.stop()
        repoHost.stop()
        webDav.stop()
        s3.stop()
        data.deleteRecursively()
        application.dataDir.copyRecursively(data)
    }

    /** Prints the system messages' text of a chat request that the model stand-in got. */
    private fun printSystemText(request: JsonObject) {
        request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
            .filter { it["role"]?.jsonPrimitive?.content == "system" }
            .forEach { message ->
                val content = message["content"]
                println("-- system\n" + ((content as? JsonPrimitive)?.content ?: content.toString()))
            }
    }

    private fun standIn(baseUrl: String) = ProviderSetting.OpenAI(
        id = STAND_IN_PROVIDER,
        name = "本机模型服务",
        models = listOf(Model(modelId = "stand-in", displayName = "stand-in", id = STAND_IN_MODEL)),
        baseUrl = baseUrl,
    )

    private companion object {
        val STAND_IN_PROVIDER = Uuid.parse("5f0c3c1e-2d4b-4f43-9a57-3a1f8e0b7c21")
        val STAND_IN_MODEL = Uuid.parse("8a6d2e47-91b3-4c55-b1e0-6f2c4d9a0e13")

        /** The repository host stand-in's port, which the steps type in its URLs. */
        const val REPO_HOST_PORT = 18765
    }
}
