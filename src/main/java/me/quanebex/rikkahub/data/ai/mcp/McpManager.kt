package me.quanebex.rikkahub.data.ai.mcp

import me.quanebex.rikkahub.AppScope

/**
 * The connections to the MCP servers of the settings, run in [appScope]. The chat input's file
 * picker takes it for its MCP rows; the servers, their clients and those rows come with the MCP
 * work.
 */
class McpManager(val appScope: AppScope)
