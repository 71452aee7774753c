/*
 * Picks text adventure from the chip beside the model picker, then raises its depth from light to
 * heavy. Both the chip's label and the current assistant kept in the settings must show the new
 * mode and depth.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.AppDriver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.model.StoryAgentDepth
import me.quanebex.rikkahub.data.model.StoryMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryModeChipTest {
    @Test
    fun theChipBesideTheModelPickerSetsTheStoryModeAndDepth() {
        val app = AppDriver()
        app.tap("Legacy")
        app.tap("文字冒险")
        // Gives the chip a second to show its new label before it is tapped under that label.
        app.settle(1000)
        app.tap("文字冒险 · 轻度")
        app.tap("重度")
        app.settle(1000)
        assertTrue(app.texts().toString(), "文字冒险 · 重度" in app.texts())
        val assistant = GlobalContext.get().get<SettingsStore>().settingsFlow.value.getCurrentAssistant()
        // The mode and the depth are compared as one pair, so one failure names both.
        assertEquals(StoryMode.INTERACTIVE_NOVEL to StoryAgentDepth.HEAVY, assistant.storyMode to assistant.storyAgentDepth)
    }
}
