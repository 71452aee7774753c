package me.quanebex.hugeicons.stroke

/** The stroke (outline) icon set: the receiver of its icons, such as `Stroke.Refresh01`. */
object Stroke
