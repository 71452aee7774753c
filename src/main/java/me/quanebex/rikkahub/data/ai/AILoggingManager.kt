package me.quanebex.rikkahub.data.ai

/**
 * Keeps the log of the app's model requests, built by the DI module; no code in the build writes or
 * reads it yet.
 */
class AILoggingManager
