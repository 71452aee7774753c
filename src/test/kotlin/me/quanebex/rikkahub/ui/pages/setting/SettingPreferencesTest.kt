/*
 * Sets four display preferences through DisplaySettingUpdateLambda, each call taking a branch
 * number and a value. The values must land in the lambda's state, in the view model's settings and
 * in the settings a new store reads back. The lambda writes the display state at once while the
 * stored settings catch up later, so the flow is awaited before the scope is ended and a second
 * store is opened.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.DisplaySetting
import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingPreferencesTest {
    @Test
    fun preferencesSetThroughTheirBranchesAreKeptInTheSettings() = runBlocking {
        val koin = GlobalContext.get()
        val vm = koin.get<SettingVM>()
        // Both states are typed Any? and start from the view model's current values; the lambda
        // writes its results into them.
        val displaySettingState = mutableStateOf<Any?>(vm.settings.value.displaySetting)
        val settingsState = mutableStateOf<Any?>(vm.settings.value)
        DisplaySettingUpdateLambda(22, vm, displaySettingState, settingsState)(true)
        DisplaySettingUpdateLambda(4, vm, displaySettingState, settingsState)(false)
        DisplaySettingUpdateLambda(6, vm, displaySettingState, settingsState)(4.9f)
        DisplaySettingUpdateLambda(18, vm, displaySettingState, settingsState)(false)
        // The defaults with only the four values the calls above should set.
        val expected = DisplaySetting().copy(
            compactMode = true,
            showUserAvatar = false,
            maxKeepAliveApps = 4,
            showThinkingContent = false,
        )
        // Checked at once, before any wait, so the lambda must have written the state before
        // returning.
        assertEquals(expected, displaySettingState.value)
        // Waits up to five seconds for the view model's settings to show the same display setting.
        withTimeout(5_000) { vm.settings.first { it.displaySetting == expected } }
        // Ends the app scope's coroutines after the new settings are in the flow, before a second
        // store opens the same settings.
        koin.get<AppScope>().coroutineContext.job.cancelAndJoin()

        // A new store on a fresh scope must read the four values back from what was written.
        val reopened = SettingsStore(ApplicationProvider.getApplicationContext<Context>(), AppScope())
        assertEquals(expected, reopened.settingsFlow.value.displaySetting)
    }
}
