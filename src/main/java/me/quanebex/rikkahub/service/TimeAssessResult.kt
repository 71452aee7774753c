/*
 * Holds the elapsed time, new story time, new location and reasoning as strings, each empty when
 * missing from serialized input.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TimeAssessResult(
    @SerialName("elapsed") val elapsed: String = "",
    @SerialName("newStoryTime") val newStoryTime: String = "",
    @SerialName("newLocation") val newLocation: String = "",
    @SerialName("reasoning") val reasoning: String = "",
)
