/*
 * Writes values into a single shared MutableState, with the branch chosen by classId at
 * construction. Most branches cast the argument to the type they expect and store it unchanged:
 * String, SkillFile, EventTimeFilter, Boolean, ProviderSetting or ASRProviderSetting. Branch 18
 * derives a center point from layout coordinates. Branch 24 rewrites the stored provider in place.
 * Branch 28 emits list rows whose clicks write into the state. Because the state is typed Any?,
 * nothing here checks that a reader expects the type a given branch writes.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

import me.quanebex.ai.provider.BalanceOption
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.asr.ASRProviderSetting
import me.quanebex.search.SearchServiceOptions

// Shared state-updating lambdas, picked by classId.
class SkillsPageLambda3(val state: MutableState<Any?>, val classId: Int): Function1<Any?, Any?> {
  /**
   * A value of the wrong type makes the cast throw before state.value is assigned, so the state
   * keeps its previous value. The else branch covers classId 29 and any other unlisted id.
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
      // For a node 100 wide and 40 high, placed at (10, 20) in its parent, the stored center is
      // (60, 40). Because the division is by a Float, a width of 101 gives x = 60.5 rather than
      // rounding.
      val coords: LayoutCoordinates = p0 as LayoutCoordinates
      // A node with no parent keeps position zero, so the center is then just half the size.
      val position: Offset = coords.parentLayoutCoordinates?.localPositionOf(coords, Offset.Zero)
          ?: Offset.Zero
      // Center of the node, relative to its parent
      state.value = Offset(coords.size.width / 2.0f + position.x, coords.size.height / 2.0f + position.y)
      Unit
    }

    19 -> {
      val it: String = p0 as String
      state.value = it
      Unit
    }

    20 -> {
      // A null or non-Boolean argument throws at the cast, so the stored flag is never set to null
      // here.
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
      // The state must already hold a ProviderSetting, or the cast below throws. The value stored
      // is whatever copy(balanceOption = it) returns for the OpenAI case; only the balance option
      // is named in that call.
      val it: BalanceOption = p0 as BalanceOption
      state.value = when (val provider = state.value as ProviderSetting) {
        is ProviderSetting.OpenAI -> provider.copy(balanceOption = it)
      }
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
      val scope: LazyListScope = p0 as LazyListScope
      // One snapshot of the keys feeds the items, so every row's key is one of the list's.
      val searchProviders = SearchServiceOptions.TYPES.keys.toList()
      // Rows follow the snapshot's key order. A click stores the key, not its display text, into
      // the state. getValue throws if a key is absent from TYPES when the row is composed.
      scope.items(searchProviders) { type ->
        ListItem(
          headlineContent = { Text(SearchServiceOptions.TYPES.getValue(type)) },
          modifier = Modifier.clickable { state.value = type },
        )
      }
      Unit
    }

    else -> {
      // Catches classId 29 and any other unlisted value. It expects an ASRProviderSetting, and any
      // other argument throws.
      val it: ASRProviderSetting = p0 as ASRProviderSetting
      state.value = it
      Unit
    }
  }
}
