package me.quanebex.rikkahub.data.event

/**
 * The app's event bus, shared by the DI module's single; [me.quanebex.rikkahub.data.ai.tools.LocalTools]
 * is built with it. No code in the build posts or collects an event yet.
 */
class AppEventBus
