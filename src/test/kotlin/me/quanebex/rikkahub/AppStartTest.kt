/*
 * Starts the app through AppDriver and checks that the Application is RikkaHubApp and that the
 * first screen shows the new-chat and send labels.
 */
package me.quanebex.rikkahub

import androidx.test.core.app.ApplicationProvider
import me.quanebex.rikkahub.pm.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsThroughManifestOnTheChatPage() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is RikkaHubApp)
        val app = AppDriver()
        val texts = app.texts()
        // The labels are read from resources, so the check holds in whichever language the device
        // uses.
        assertTrue(texts.toString(), app.activity.getString(R.string.chat_page_new_chat) in texts)
        assertTrue(texts.toString(), app.activity.getString(R.string.chat_input_send) in texts)
    }
}
