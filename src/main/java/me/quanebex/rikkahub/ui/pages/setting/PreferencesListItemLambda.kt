/*
 * Draws one of two card groups of display-setting rows, switches and sliders, from the
 * DisplaySetting held in a shared page state. Each row's change goes through a
 * DisplaySettingUpdateLambda built with that row's branch id and the same two states, so all rows
 * write into the same page copies of DisplaySetting and Settings. Because the setting is read from
 * the state during composition, a saver that replaces it redraws the group with the new values.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.datastore.DisplaySetting
import me.quanebex.rikkahub.ui.components.ui.CardGroup
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl

/**
 * The setting page's list items that [DisplaySettingUpdateLambda] 15 adds, picked by [classId]:
 * 1 is the 界面 group, any other id the 通用 group. Each row shows one field of the page's
 * DisplaySetting (read from [displaySettingState] when drawn) and sets it through its
 * DisplaySettingUpdateLambda branch.
 */
class PreferencesListItemLambda(
    private val classId: Int,
    private val vm: SettingVM,
    private val displaySettingState: MutableState<Any?>,
    private val otherState: MutableState<Any?>,
) {
    @Composable
    operator fun invoke() {
        // The state must already hold a DisplaySetting. Null or any other type throws
        // ClassCastException here, so the page has to fill it before this runs.
        val setting = displaySettingState.value as DisplaySetting
        when (classId) {
            1 -> CardGroup(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), title = { Text("界面") }) {
                // Branch ids are unique across the page. The ids here are 0 to 14 and 19 to 29,
                // while 15 and 16 build the groups and 17 and 18 are the 通知 switches. Reusing an
                // id would send this row's change to another row's branch.
                switchItem("显示 GitHub 版本信息", setting.displayGithubRelease, 0)
                switchItem("液态玻璃效果", setting.enableLiquidGlass, 19)
                switchItem("显示状态栏", setting.showStatusBar, 20)
                switchItem("动态取色", setting.dynamicColor, 21)
                switchItem("紧凑模式", setting.compactMode, 22)
                // With 14 steps, the range 0.5 to 2 has 16 stops 0.1 apart: 0.5, 0.6, and so on up
                // to 2.0.
                sliderItem("聊天字体缩放", setting.chatFontScale, 0.5f..2f, 14, 23)
                switchItem("导航栏覆盖内容", setting.isNavigationBarOverlapping, 24)
                switchItem("纯色背景", setting.pureBackground, 25)
                sliderItem("字体大小比例", setting.fontSizeRatio, 0.5f..2f, 14, 26)
                switchItem("使用自定义字体", setting.useCustomFont, 27)
                switchItem("显示网页工具栏", setting.showWebViewToolbar, 28)
                switchItem("显示应用更新", setting.showAppUpdates, 29)
            }

            else -> CardGroup(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), title = { Text("通用") }) {
                switchItem("跳过图片裁剪", setting.skipCropImage, 1)
                switchItem("显示模型图标", setting.showModelIcon, 2)
                switchItem("新对话时滚动到顶部", setting.newConversationAssistantScrollToTop, 3)
                switchItem("显示用户头像", setting.showUserAvatar, 4)
                switchItem("自动折叠思考过程", setting.autoCloseThinking, 5)
                // The Int field is shown as a Float. With 9 steps, the range 0 to 10 has 11 stops,
                // one per whole number, and the slider hands branch 6 a Float.
                sliderItem("最多保活应用数", setting.maxKeepAliveApps.toFloat(), 0f..10f, 9, 6)
                switchItem("显示消息内容", setting.showMessageContent, 7)
                // With 15 steps, the range 16 to 48 has 17 stops 2 apart.
                sliderItem("聊天列表模型图标大小", setting.chatListModelIconSize, 16f..48f, 15, 8)
                switchItem("自动展开搜索结果", setting.autoExpandSearchResults, 9)
                switchItem("显示更新", setting.showUpdates, 10)
                switchItem("显示消息跳转按钮", setting.showMessageJumper, 11)
                switchItem("OS 15 风格", setting.os15, 12)
                switchItem("触感反馈", setting.enableHapticFeedback, 13)
                switchItem("消息导航按钮靠左", setting.messageNavButtonLeft, 14)
            }
        }
    }

    /**
     * Each call builds a fresh updater that shares the page's two states, so it acts the same
     * wherever it is built.
     */
    private fun update(id: Int) = DisplaySettingUpdateLambda(id, vm, displaySettingState, otherState)

    /** A row whose switch (or a tap on the row) sets the field of branch [id]. */
    private fun CardGroupScopeImpl.switchItem(label: String, checked: Boolean, id: Int) {
        // checked is the value when the row was drawn. A tap on the row sends its opposite, while
        // the switch sends the value it reports.
        val onChange = update(id)
        item(
            onClick = { onChange(!checked) },
            headlineContent = { Text(label) },
            trailingContent = { Switch(checked = checked, onCheckedChange = { onChange(it) }) },
        )
    }

    /**
     * A row whose slider sets the field of branch [id]; its value is shown beside the label, and
     * the slider is described by the label.
     */
    private fun CardGroupScopeImpl.sliderItem(
        label: String,
        value: Float,
        range: ClosedFloatingPointRange<Float>,
        steps: Int,
        id: Int,
    ) {
        val onChange = update(id)
        // The trailing text shows the drawn value to one decimal, for example 24f as 24.0.
        // onValueChange fires on every move of the slider, not only on release, so each drag step
        // is handed to the updater.
        item(
            headlineContent = { Text(label) },
            supportingContent = {
                Slider(
                    value = value,
                    onValueChange = { onChange(it) },
                    valueRange = range,
                    steps = steps,
                    modifier = Modifier.semantics { contentDescription = label },
                )
            },
            trailingContent = { Text("%.1f".format(value)) },
        )
    }
}
