/*
 * Runs one of many small composable bodies, chosen on every invoke by the classId fixed at
 * construction. The receiver is always cast to GapComposer, and in most branches the second
 * argument is cast to an Int of change flags. Those flags decide whether the branch emits its
 * Text, Icon or BackButton or skips its group. Branches 0, 10 and 12 ignore the second argument
 * and call a page-level composable with flags built from 1. Branch 11 ignores the receiver and
 * returns an item's id. No state is kept besides classId, so each call depends only on its
 * arguments.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.adobe.internal.xmp.XMPUtils
import com.google.android.gms.common.zzz

import kotlin.collections.ArraysKt__ArraysJVMKt
import kotlin.math.MathKt

import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButtonKt

// Shared composable lambdas, picked by classId.
class SkillsPageLambda23(val classId: Int): Function2<Any?, Any?, Any?> {
  // The first argument is ignored.
  constructor(ignored: Int, classId: Int): this(classId)

  /**
   * Every branch returns Unit except 11, which returns the id it reads. Any classId outside 0 to
   * 28, including a negative one, falls into the else branch. If the receiver is not a
   * GapComposer, the cast throws before anything is emitted. The same happens where the second
   * argument is cast to Int but is null or another type.
   */
  override fun invoke(receiver: Any?, p1: Any?): Any? = when(classId) {
    0 -> {
      val composer: GapComposer = receiver as GapComposer
      // The flags come from Updater.updateChangedFlags(1) and not from p1, so whatever the caller
      // passes as the second argument is dropped here.
      SkillsPage(Updater.updateChangedFlags(1), composer)
      Unit
    }

    1 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      // Two values go to shouldExecute: the low bit of changed, and whether its low two bits
      // differ from 2. For example, changed = 2 passes 0 and false, changed = 3 passes 1 and true,
      // and changed = 6 passes 0 and false. When shouldExecute returns true the text is emitted;
      // otherwise the branch takes the skip path.
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // The label is a fixed literal rather than an R.string lookup, so it does not change with
        // the app's locale. The literal branches pass 6 in the slot where the resource-based
        // branches below pass 0.
        TextKt.Text_Nvy7gAk("故事起始时间", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        // skipToGroupEnd is reached only on the path where nothing is emitted. Each call therefore
        // either emits the text or skips past the group, never both.
        composer.skipToGroupEnd()
      }

      Unit
    }

    2 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("事件详情", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    3 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("只看当前分支结论", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    4 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("地点", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    5 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // Like branch 6, this shows a sample value starting with the same leading character, which
        // suggests it is paired with an input field elsewhere.
        TextKt.Text_Nvy7gAk("如 马尔福庄园书房", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    6 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // The sample is written in year-month-day, T, hour:minute form, the same layout as ISO
        // 8601 local date-time text.
        TextKt.Text_Nvy7gAk("如 1997-12-01T00:00", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    7 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("选择重置范围", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    8 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("设置后，时间基础 Agent 将自动追踪故事时间", null, 0L, null, 0L,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    9 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk("当前章节目标", null, 0L, null, 0L, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    10 -> {
      val composer: GapComposer = receiver as GapComposer
      // Same shape as branch 0, but it calls ExtensionsPage; p1 is again ignored.
      ExtensionsPage(Updater.updateChangedFlags(1), composer)
      Unit
    }

    11 -> {
      // The receiver is never touched here, so any value, including null, is accepted for it. A p1
      // that is not a StoryMemoryEventItem makes the cast throw.
      val item: StoryMemoryEventItem = p1 as StoryMemoryEventItem
      // The id becomes the return value of invoke, so callers get data back instead of Unit.
      item.id
    }

    12 -> {
      val composer: GapComposer = receiver as GapComposer
      // UntimedTimelineHeader also gets flags from updateChangedFlags(1), not from the caller.
      UntimedTimelineHeader(Updater.updateChangedFlags(1), composer)
      Unit
    }

    13 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // stringResource reads through the composer, so the lookup happens only on the execute
        // path. These resource-based branches pass 0 where the literal ones pass 6.
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.favorite_page_title,
            composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    14 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // Branches 14, 16 and 23 are identical: each passes null and 0 flags to BackButton.
        BackButtonKt.BackButton(null, composer, 0)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    15 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.history_page_title,
            composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    16 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        BackButtonKt.BackButton(null, composer, 0)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    17 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // The icon's content description is resolved from a string resource through the same
        // composer. The last two arguments are 0 and 12, the same as branch 18 uses.
        IconKt.Icon_ww6aTOc_2(MathKt.getGlobalSearch(),
            ArraysKt__ArraysJVMKt.stringResource(R.string.history_page_search_messages, composer),
            null, 0L, composer, 0, 12)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    18 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // Same call shape as branch 17, with a different icon source and the delete-all
        // description.
        IconKt.Icon_ww6aTOc_2(zzz.getDelete01(),
            ArraysKt__ArraysJVMKt.stringResource(R.string.history_page_delete_all, composer),
            null, 0L, composer, 0, 12)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    19 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // This title and the confirmation text in branch 20 are separate resource lookups, each in
        // its own branch.
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.history_page_delete_all_conversations, composer), null, 0L, null, 0L, null,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    20 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.history_page_delete_all_confirmation, composer), null, 0L, null, 0L, null,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    21 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(R.string.imggen_page_title,
            composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    22 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // Branch 24 pairs this title with its description resource, and branches 25 to 28 repeat
        // that pairing for generation count and aspect ratio.
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_model_selection, composer), null, 0L, null, 0L, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    23 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        BackButtonKt.BackButton(null, composer, 0)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    24 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_model_selection_desc, composer), null, 0L, null, 0L, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    25 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_generation_count, composer), null, 0L, null, 0L, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    26 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_generation_count_desc, composer), null, 0L, null, 0L, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    27 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_aspect_ratio, composer), null, 0L, null, 0L, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    28 -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        TextKt.Text_Nvy7gAk(ArraysKt__ArraysJVMKt.stringResource(
            R.string.imggen_page_aspect_ratio_desc, composer), null, 0L, null, 0L, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }

    else -> {
      val composer: GapComposer = receiver as GapComposer
      val changed: Int = p1 as Int
      if(composer.shouldExecute(changed and 1, changed and 3 != 2)) {
        // The else branch catches classId 29 and every other unlisted value. Its content
        // description is a fixed English literal rather than a resource. It passes 48 where the
        // other Icon branches pass 0.
        IconKt.Icon_ww6aTOc_2(XMPUtils.getAdd01(), "New session", null, 0L, composer, 48, 12)
      } else {
        composer.skipToGroupEnd()
      }

      Unit
    }
  }
}
