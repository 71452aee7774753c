package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.data.model.Avatar

/**
 * How the app shows things to the user: the user's own avatar and nickname in the chat, and the
 * display preferences that the setting page's groups (界面, 通用, 通知) set through
 * [me.quanebex.rikkahub.ui.pages.setting.DisplaySettingUpdateLambda].
 *
 * @property maxKeepAliveApps how many apps are kept alive; the page's slider value truncated.
 * @property chatListModelIconSize the size of the model icons in the chat list, in dp.
 * @property chatFontScale the scale of the chat text; 1 keeps the theme's size.
 * @property fontSizeRatio the scale of the app's text; 1 keeps the theme's size.
 */
@Serializable
data class DisplaySetting(
    val avatar: Avatar = Avatar.Dummy,
    val userNickname: String = "",
    val displayGithubRelease: Boolean = true,
    val skipCropImage: Boolean = false,
    val showModelIcon: Boolean = true,
    val newConversationAssistantScrollToTop: Boolean = false,
    val showUserAvatar: Boolean = true,
    val autoCloseThinking: Boolean = true,
    val maxKeepAliveApps: Int = 3,
    val showMessageContent: Boolean = true,
    val chatListModelIconSize: Float = 24f,
    val autoExpandSearchResults: Boolean = false,
    val showUpdates: Boolean = true,
    val showMessageJumper: Boolean = true,
    val os15: Boolean = false,
    val enableHapticFeedback: Boolean = true,
    val messageNavButtonLeft: Boolean = false,
    val displayChatMessageBackground: Boolean = true,
    val showThinkingContent: Boolean = true,
    val enableLiquidGlass: Boolean = false,
    val showStatusBar: Boolean = true,
    val dynamicColor: Boolean = true,
    val compactMode: Boolean = false,
    val chatFontScale: Float = 1f,
    val isNavigationBarOverlapping: Boolean = false,
    val pureBackground: Boolean = false,
    val fontSizeRatio: Float = 1f,
    val useCustomFont: Boolean = false,
    val showWebViewToolbar: Boolean = true,
    val showAppUpdates: Boolean = true,
)
