/*
 * Empty companion holder with no fields or methods. It adds no behavior of its own.
 */
package me.quanebex.rikkahub.service;

public final class StoryMemoryResetScope$Companion {
}
