package me.quanebex.rikkahub.ui.pages.extensions

/** A single entry of the story timeline. */
data class TimelineAnchor(
    /** Short label; also shown when the summary is blank. */
    val label: String,
    /** The LazyList index this anchor points to. */
    val index: Int,
    /** Full title. */
    val title: String,
    /** Brief summary shown below the title. */
    val summary: String,
)
