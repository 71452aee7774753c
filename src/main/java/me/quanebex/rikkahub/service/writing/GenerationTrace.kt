package me.quanebex.rikkahub.service.writing

/**
 * A piece of a writing agent's raw model output as it streams in, handed to the agent's trace
 * callback.
 */
typealias GenerationTrace = String
