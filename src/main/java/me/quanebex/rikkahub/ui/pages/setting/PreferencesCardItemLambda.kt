package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import me.quanebex.rikkahub.data.datastore.DisplaySetting

/**
 * The headlines of the 通知 group's two rows that [DisplaySettingUpdateLambda] 16 adds, picked by
 * [classId]: 10 shows the chat message background, any other id the thinking content. Each is the
 * label with its switch; tapping either sets the field through its DisplaySettingUpdateLambda
 * branch (17, 18).
 */
class PreferencesCardItemLambda(
    private val classId: Int,
    private val vm: SettingVM,
    private val displaySettingState: MutableState<Any?>,
    private val otherState: MutableState<Any?>,
) {
    @Composable
    operator fun invoke() {
        val setting = displaySettingState.value as DisplaySetting
        when (classId) {
            10 -> SwitchHeadline("显示聊天消息背景", setting.displayChatMessageBackground, 17)
            else -> SwitchHeadline("显示思考内容", setting.showThinkingContent, 18)
        }
    }

    @Composable
    private fun SwitchHeadline(label: String, checked: Boolean, id: Int) {
        val onChange = DisplaySettingUpdateLambda(id, vm, displaySettingState, otherState)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onChange(!checked) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label)
            Switch(checked = checked, onCheckedChange = { onChange(it) })
        }
    }
}
