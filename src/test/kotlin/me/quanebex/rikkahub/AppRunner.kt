package me.quanebex.rikkahub

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: runs the app and plays the steps file named by -Dsteps, one step a
 * line: `tap TEXT`, `type TEXT`, `wait MS`, `back`, `screenshot NAME`. After each step it prints
 * the screen's text; screenshots go to -Dshots (default target/screenshots) as NAME.png.
 * Not part of the test suite (surefire excludes it unless -Dtest names it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun run() {
        val steps = File(checkNotNull(System.getProperty("steps")) { "give the steps file with -Dsteps=FILE" })
        val shots = File(System.getProperty("shots") ?: "target/screenshots")
        val app = AppDriver()
        println("== start\n${app.texts().joinToString("\n")}")
        for (line in steps.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            when (verb) {
                "tap" -> app.tap(arg)
                "type" -> app.type(arg)
                "wait" -> app.settle(arg.toLong())
                "back" -> app.back()
                "screenshot" -> println("saved ${app.screenshot(File(shots, "$arg.png")).absolutePath}")
                else -> error("unknown step: $line")
            }
            println("== $line\n${app.texts().joinToString("\n")}")
        }
    }
}
