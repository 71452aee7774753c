/*
 * Lets one Function1 instance act as the callback for many controls on the preference pages, with
 * the branch in invoke chosen by the fixed classId. Most branches cast the argument to Boolean or
 * Float. They then copy the DisplaySetting currently held in displaySettingState with one field
 * replaced, and pass that copy, vm and both state holders to one of three page updaters: UI,
 * General or Notification. Branches 15 and 16 are different: they treat the argument as a
 * LazyListScope or a CardGroupScopeImpl and add two entries built from other lambda objects that
 * get the same vm and states. The instance's own fields are vals and never change; each branch
 * ends by returning Unit.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.data.datastore.DisplaySetting
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl

// Shared callback for the preference pages: classId picks which display setting field is updated or which items are added.
class DisplaySettingUpdateLambda(
    val classId: Int,
    val vm: SettingVM,
    val displaySettingState: MutableState<Any?>,
    val otherState: MutableState<Any?>,
) : Function1<Any?, Any?> {
    /**
     * The caller must pass the argument type that the selected branch expects: Boolean for
     * toggles, Float for sliders, or a scope object for 15 and 16. A null or mismatched argument
     * makes the cast throw before any updater runs. The declared return type is Any?, but the
     * result is always Unit.
     */
    override fun invoke(p1: Any?): Any? {
        // Only ids 0 through 28 have their own branches. Any other id, including a negative one,
        // takes the else branch and treats the argument as the showAppUpdates toggle.
        when (classId) {
            0 -> {
                // The cast comes before the state is read, so a wrong argument type stops the
                // branch before displaySettingState is touched.
                val checked = p1 as Boolean
                // The DisplaySetting is read from displaySettingState.value at call time, and copy
                // changes only the named field. For example, if the stored value has
                // displayGithubRelease=false and showModelIcon=true, invoking with true gives a
                // copy with displayGithubRelease=true and showModelIcon still true. If the state
                // does not hold a DisplaySetting, the cast throws.
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        displayGithubRelease = checked
                    )
                )
                // Returning Unit satisfies the Function1<Any?, Any?> contract; callers get no
                // meaningful value back.
                return Unit
            }
            // Ids 1 through 14 all go to the General-page updater, while id 0 goes to the UI-page
            // updater even though it is also a Boolean toggle.
            1 -> {
                val checked = p1 as Boolean
                // Each branch passes displaySettingState and otherState through unchanged, so the
                // updater receives the same holders that this object was built with.
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        skipCropImage = checked
                    )
                )
                return Unit
            }
            2 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showModelIcon = checked
                    )
                )
                return Unit
            }
            3 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        newConversationAssistantScrollToTop = checked
                    )
                )
                return Unit
            }
            4 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showUserAvatar = checked
                    )
                )
                return Unit
            }
            5 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        autoCloseThinking = checked
                    )
                )
                return Unit
            }
            // Id 6 is the first slider branch: its argument arrives as Float even though the
            // target field is an integer.
            6 -> {
                // toInt truncates toward zero, so 3.9f becomes 3 and -0.5f becomes 0. In Kotlin a
                // NaN converts to 0.
                val newValue = p1 as Float
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        maxKeepAliveApps = newValue.toInt()
                    )
                )
                return Unit
            }
            7 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showMessageContent = checked
                    )
                )
                return Unit
            }
            8 -> {
                // Unlike id 6, chatListModelIconSize keeps the Float as given, with no rounding or
                // clamping here.
                val newValue = p1 as Float
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        chatListModelIconSize = newValue
                    )
                )
                return Unit
            }
            9 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        autoExpandSearchResults = checked
                    )
                )
                return Unit
            }
            10 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showUpdates = checked
                    )
                )
                return Unit
            }
            11 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showMessageJumper = checked
                    )
                )
                return Unit
            }
            // Id 12 writes the os15 field; it follows the same Boolean copy-and-update pattern as
            // its neighbours.
            12 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        os15 = checked
                    )
                )
                return Unit
            }
            13 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        enableHapticFeedback = checked
                    )
                )
                return Unit
            }
            // Id 14 is the last one routed to the General-page updater. Ids 15 and 16 build list
            // content instead of updating a field.
            14 -> {
                val checked = p1 as Boolean
                settingPreferencesGeneralPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        messageNavButtonLeft = checked
                    )
                )
                return Unit
            }
            15 -> {
                // Here the argument is the LazyListScope of a lazy list, and this branch adds two
                // items to it in a fixed order.
                val scope = p1 as LazyListScope
                // The item lambdas are created once per invoke with ids 1 and 2 and the same vm
                // and states. They are only called later, when the list composes each item.
                val itemLambda = PreferencesListItemLambda(1, vm, displaySettingState, otherState)
                // scope.item is called without a key, so each item's identity depends on its
                // position; the call order here fixes the order on screen.
                scope.item { itemLambda() }
                val itemLambda2 = PreferencesListItemLambda(2, vm, displaySettingState, otherState)
                scope.item { itemLambda2() }
                return Unit
            }
            16 -> {
                // Here the argument must be a CardGroupScopeImpl, and two card rows are added to
                // it, in order.
                val impl = p1 as CardGroupScopeImpl
                // The leading and supporting slots are shared values passed through as they are;
                // only the headline is specific to this call, built with PreferencesCardItemLambda
                // id 10.
                val leadingSlot = cardFirstItemLeading
                val headline = PreferencesCardItemLambda(10, vm, displaySettingState, otherState)
                val supportingSlot = cardFirstItemSupporting
                // headline is wrapped in a lambda, so PreferencesCardItemLambda is invoked only
                // when the row renders its headline, not here.
                impl.item(
                    leadingContent = leadingSlot,
                    headlineContent = { headline() },
                    supportingContent = supportingSlot
                )
                val leadingSlot2 = cardSecondItemLeading
                // The second row mirrors the first, using id 11 and the second set of shared
                // slots; swapping the two item calls would swap the rows.
                val headline2 = PreferencesCardItemLambda(11, vm, displaySettingState, otherState)
                val supportingSlot2 = cardSecondItemSupporting
                impl.item(
                    leadingContent = leadingSlot2,
                    headlineContent = { headline2() },
                    supportingContent = supportingSlot2
                )
                return Unit
            }
            // Ids 17 and 18 are the only branches that use the Notification-page updater.
            17 -> {
                val checked = p1 as Boolean
                settingPreferencesNotificationPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        displayChatMessageBackground = checked
                    )
                )
                return Unit
            }
            18 -> {
                val checked = p1 as Boolean
                settingPreferencesNotificationPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showThinkingContent = checked
                    )
                )
                return Unit
            }
            // Ids 19 through 28 and the else branch all go back to the UI-page updater, like id 0.
            19 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        enableLiquidGlass = checked
                    )
                )
                return Unit
            }
            20 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showStatusBar = checked
                    )
                )
                return Unit
            }
            21 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        dynamicColor = checked
                    )
                )
                return Unit
            }
            22 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        compactMode = checked
                    )
                )
                return Unit
            }
            23 -> {
                // chatFontScale is stored exactly as received; for example, 1.25f is saved as
                // 1.25f, with no bounds applied in this class.
                val newValue = p1 as Float
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        chatFontScale = newValue
                    )
                )
                return Unit
            }
            24 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        isNavigationBarOverlapping = checked
                    )
                )
                return Unit
            }
            25 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        pureBackground = checked
                    )
                )
                return Unit
            }
            26 -> {
                // fontSizeRatio is likewise taken straight from the slider's Float, without
                // rounding or clamping.
                val newValue = p1 as Float
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        fontSizeRatio = newValue
                    )
                )
                return Unit
            }
            // useCustomFont only flips the flag; nothing in this branch touches other font fields
            // such as fontSizeRatio.
            27 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        useCustomFont = checked
                    )
                )
                return Unit
            }
            28 -> {
                val checked = p1 as Boolean
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showWebViewToolbar = checked
                    )
                )
                return Unit
            }
            else -> {
                // This fallback branch runs for id 29 and for every id not matched above, and
                // always expects a Boolean argument.
                val checked = p1 as Boolean
                // Like the other UI-page branches, it rebuilds the DisplaySetting from the current
                // state with only showAppUpdates changed.
                settingPreferencesUIPageUpdateDisplaySetting(
                    vm = vm,
                    displaySettingState = displaySettingState,
                    otherState = otherState,
                    displaySetting = (displaySettingState.value as DisplaySetting).copy(
                        showAppUpdates = checked
                    )
                )
                // The fallback returns Unit too, so every path through invoke gives the same
                // result to the caller.
                return Unit
            }
        }
    }
}
