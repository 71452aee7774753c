package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

import me.quanebex.ai.provider.BalanceOption
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.asr.ASRProviderSetting
import me.quanebex.rikkahub.ui.activity.SafeModeActivityItems4
import me.quanebex.rikkahub.ui.pages.history.HistoryPageItems3
import me.quanebex.search.SearchServiceOptions

// Shared state-updating lambdas, picked by classId.
class SkillsPageLambda3(val state: MutableState<Any?>, val classId: Int): Function1<Any?, Any?> {
  /**
   * Each branch casts p0 to the type it stores. A wrong type throws before state is written,
   * leaving the previous value in place.
   */
  override fun invoke(p0: Any?): Any? = when(classId) {
    0 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    1 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    2 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    3 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    4 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    5 -> {
      val it: SkillFile = p0 as SkillFile
      state.value = it
      Unit
    }

    6 -> {
      val it: SkillFile = p0 as SkillFile
      state.value = it
      Unit
    }

    7 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    8 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    9 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    10 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    11 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    12 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    13 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    14 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    15 -> {
      val it: EventTimeFilter = p0 as EventTimeFilter
      state.value = it
      Unit
    }

    16 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    17 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    18 -> {
      val coords: LayoutCoordinates = p0 as LayoutCoordinates
      // A node with no parent keeps position 0L, which unpacks to (0f, 0f), so the center is then
      // just half the size.
      val parentLayoutCoordinates: LayoutCoordinates? = coords.parentLayoutCoordinates
      var position: Long = 0L
      if(parentLayoutCoordinates != null) {
        position = parentLayoutCoordinates.localPositionOf_R5De75A(coords, 0L)
      }
      val size: Long = coords.getSize_YbymL2g()
      // Center of the node, relative to its parent; both values are packed as two 32-bit halves
      val centerX: Float = (size shr 32).toInt() / 2.0f + Float.fromBits((position shr 32).toInt())
      val centerY: Float = (size and 0xffffffffL).toInt() / 2.0f +
          Float.fromBits((position and 0xffffffffL).toInt())
      val center: Long = (centerX.toRawBits().toLong() shl 32) or
          (centerY.toRawBits().toLong() and 0xffffffffL)
      state.value = Offset(center)
      Unit
    }

    19 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    20 -> {
      val it: Boolean = (p0 as Boolean)
      state.value = it
      Unit
    }

    21 -> {
      val it: Boolean = (p0 as Boolean)
      state.value = it
      Unit
    }

    22 -> {
      val it: ProviderSetting = p0 as ProviderSetting
      state.value = it
      Unit
    }

    23 -> {
      val it: ProviderSetting = p0 as ProviderSetting
      state.value = it
      Unit
    }

    24 -> {
      val it: BalanceOption = p0 as BalanceOption
      // Reads the current value, so state must already hold a ProviderSetting or the cast throws.
      // The copy takes the new BalanceOption and keeps the other fields from that value.
      state.value = ProviderSetting.`copyProvider$default`(state.value as ProviderSetting, null,
          false, null, null, it, false, null, null, 239, null)
      Unit
    }

    25 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    26 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    27 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    28 -> {
      val lazyListContent: LazyListIntervalContent = p0 as LazyListIntervalContent
      // One snapshot of the keys feeds the count, the content type and the item lambda, so every
      // index they receive is within the list.
      val searchProviders = SearchServiceOptions.TYPES.keys.toList()
      val size: Int = searchProviders.size
      val contentType = HistoryPageItems3(searchProviders, 17)
      val itemContent = SafeModeActivityItems4(searchProviders, state, 2)
      lazyListContent.items(size, null, contentType,
          ComposableLambdaImpl(itemContent, true, 802480018))
      Unit
    }

    else -> {
      // Every classId outside 0 to 28 lands here, so p0 must be an ASRProviderSetting.
      val it: ASRProviderSetting = p0 as ASRProviderSetting
      state.value = it
      Unit
    }
  }
}
