/*
 * Six serializable pacing values; kotlinx stores enum names, so renaming one breaks saved data.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class CarefulPacingGranularity {
  Direction,
  Dialogue,
  Action,
  Psychology,
  OutfitAndState,
  Custom,
}
