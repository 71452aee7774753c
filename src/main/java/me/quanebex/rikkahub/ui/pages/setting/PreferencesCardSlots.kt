package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/*
 * The fixed leading and supporting slots of the 通知 group's two rows (DisplaySettingUpdateLambda
 * 16), shared by every call.
 */

val cardFirstItemLeading: @Composable () -> Unit = { Icon(Icons.Default.Notifications, contentDescription = null) }

val cardFirstItemSupporting: @Composable () -> Unit = { Text("聊天消息显示在气泡背景中") }

val cardSecondItemLeading: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = null) }

val cardSecondItemSupporting: @Composable () -> Unit = { Text("在消息中展开模型的思考过程") }
