package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.data.datastore.DisplaySetting
import me.quanebex.rikkahub.data.datastore.Settings

/*
 * The savers of the three preference groups (界面, 通用, 通知), as DisplaySettingUpdateLambda calls
 * them: [displaySettingState] holds the page's DisplaySetting and [otherState] the page's Settings.
 */

/** The 界面 group's saver: shows [displaySetting] at once and keeps it in the settings. */
internal fun settingPreferencesUIPageUpdateDisplaySetting(
    vm: SettingVM,
    displaySettingState: MutableState<Any?>,
    otherState: MutableState<Any?>,
    displaySetting: DisplaySetting,
) = saveDisplaySetting(vm, displaySettingState, otherState, displaySetting)

/** The 通用 group's saver, as [settingPreferencesUIPageUpdateDisplaySetting]. */
internal fun settingPreferencesGeneralPageUpdateDisplaySetting(
    vm: SettingVM,
    displaySettingState: MutableState<Any?>,
    otherState: MutableState<Any?>,
    displaySetting: DisplaySetting,
) = saveDisplaySetting(vm, displaySettingState, otherState, displaySetting)

/** The 通知 group's saver, as [settingPreferencesUIPageUpdateDisplaySetting]. */
internal fun settingPreferencesNotificationPageUpdateDisplaySetting(
    vm: SettingVM,
    displaySettingState: MutableState<Any?>,
    otherState: MutableState<Any?>,
    displaySetting: DisplaySetting,
) = saveDisplaySetting(vm, displaySettingState, otherState, displaySetting)

private fun saveDisplaySetting(
    vm: SettingVM,
    displaySettingState: MutableState<Any?>,
    otherState: MutableState<Any?>,
    displaySetting: DisplaySetting,
) {
    displaySettingState.value = displaySetting
    val settings = (otherState.value as Settings).copy(displaySetting = displaySetting)
    otherState.value = settings
    vm.updateSettings(settings)
}
