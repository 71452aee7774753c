package me.quanebex.rikkahub.utils

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** This instant as a short local date and time, in the device's time zone and language. */
fun Instant.toLocalDateTime(): String =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault()).format(this)
