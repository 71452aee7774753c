package me.quanebex.rikkahub.ui.pages.extensions

/**
 * Which story events the workbench's event list shows: all, those with a story time, or those
 * without one.
 */
enum class EventTimeFilter {
    ALL,
    TIMED,
    UNTIMED,
}
