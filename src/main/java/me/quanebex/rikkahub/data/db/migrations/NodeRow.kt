package me.quanebex.rikkahub.data.db.migrations

import me.quanebex.ai.ui.UIMessage

/**
 * One message node as a database migration reads it: the node's alternative [messages].
 */
data class NodeRow(
    val messages: List<UIMessage>,
)
