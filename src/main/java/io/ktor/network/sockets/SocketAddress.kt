/*
 * Lays out a horizontal pager through the Compose runtime's restartable-group protocol; the
 * abstract SocketAddress itself only declares an internal java.net address for subclasses.
 * HorizontalPager_oI3XNZo takes a shorter argument list, fills fixed values for padding, page
 * size, alignment, nested scroll connection and snap position, and hands everything to
 * HorizontalPager__8jOkeI with a zero default mask. That function records, in three-bit slots of
 * dirty and dirty1, whether each argument is unchanged, changed or fixed. It then substitutes
 * defaults for the bits set in default, and either skips or calls Pager_eLwUrMk with the slots
 * rearranged. Both functions pair startRestartGroup with endRestartGroup and register a block that
 * reruns them with bit 0 of changed set.
 */
package io.ktor.network.sockets

import androidx.compose.foundation.AndroidEdgeEffectOverscrollEffect
import androidx.compose.foundation.gestures.snapping.SnapFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.dp
import java.net.SocketAddress as JavaSocketAddress

/**
 * Subclasses must provide address; because it is internal, only code in the same module can read
 * the wrapped java.net value.
 */
public abstract class SocketAddress {
    internal abstract val address: JavaSocketAddress

    public companion object {
        // Horizontal pager with the changed/default bit masks passed in explicitly.
        @JvmStatic
        public fun HorizontalPager__8jOkeI(
            state: PagerState,
            modifier: Modifier?,
            contentPadding: PaddingValues?,
            pageSize: PageSize.Fill?,
            beyondViewportPageCount: Int,
            pageSpacing: Float,
            verticalAlignment: BiasAlignment.Vertical?,
            flingBehavior: SnapFlingBehavior?,
            userScrollEnabled: Boolean,
            pageNestedScrollConnection: NestedScrollConnection?,
            snapPosition: SnapPosition.Start?,
            overscrollEffect: AndroidEdgeEffectOverscrollEffect?,
            pageContent: ComposableLambdaImpl,
            composer: GapComposer,
            changed: Int,
            changed1: Int,
            default: Int,
        ) {
            // The group opened here is closed by endRestartGroup on every path, including the skip
            // path, which keeps the composer's group structure balanced.
            composer.startRestartGroup(1860873769)
            var dirty: Int
            // Each argument owns a three-bit slot starting at bit 3i+1; in its low two bits, 1
            // means unchanged, 2 changed and 3 fixed. When the caller left state's slot at 0,
            // composer.changed decides: an equal state gives 2 (slot value 1) and a new one gives
            // 4 (slot value 2). Bit 0 of changed is carried over as is.
            if ((changed and 6) == 0) {
                dirty = (if (composer.changed(state)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            // Bit i of default marks parameter i as omitted: modifier is index 1 with bit 2,
            // padding has bit 4, and so on up to overscrollEffect at 0x2000. An omitted argument's
            // slot is set to 3 (0x30 here), since a fixed default needs no comparison.
            val modifierBit = default and 2
            var modifier1: Modifier?
            if (modifierBit != 0) {
                dirty = dirty or 0x30
                modifier1 = modifier
            } else if ((changed and 0x30) == 0) {
                modifier1 = modifier
                dirty = dirty or if (composer.changed(modifier)) 32 else 16
            } else {
                modifier1 = modifier
            }
            val paddingBit = default and 4
            var contentPadding1: PaddingValues?
            if (paddingBit != 0) {
                dirty = dirty or 0x180
                contentPadding1 = contentPadding
            } else if ((changed and 0x180) == 0) {
                contentPadding1 = contentPadding
                dirty = dirty or if (composer.changed(contentPadding)) 256 else 128
            } else {
                contentPadding1 = contentPadding
            }
            val pageSizeBit = default and 8
            // 1024 is the unchanged code for a slot starting at bit 10; it is reused below for the
            // overscrollEffect slot of dirty1, which starts at the same bit.
            val overscrollUnchanged = 1024
            var pageSize1: PageSize.Fill?
            if (pageSizeBit != 0) {
                dirty = dirty or 0xc00
                pageSize1 = pageSize
            } else if ((changed and 0xc00) == 0) {
                pageSize1 = pageSize
                dirty = dirty or if (composer.changed(pageSize)) 2048 else 1024
            } else {
                pageSize1 = pageSize
            }
            val pageCountBit = default and 0x10
            // 16384 is the changed code for a slot starting at bit 13; it is reused below for the
            // pageContent slot of dirty1.
            val contentChanged = 16384
            if (pageCountBit != 0) {
                dirty = dirty or 0x6000
            } else if ((changed and 0x6000) == 0) {
                // Ints and floats are compared by value, so a count of 1 following a previous 1
                // yields 8192, the unchanged code for this slot.
                dirty = dirty or if (composer.changed(beyondViewportPageCount)) 16384 else 8192
            }
            val spacingBit = default and 0x20
            if (spacingBit != 0) {
                dirty = dirty or 0x30000
            } else if ((changed and 0x30000) == 0) {
                dirty = dirty or if (composer.changed(pageSpacing)) 131072 else 65536
            }
            val alignmentBit = default and 0x40
            var verticalAlignment1: BiasAlignment.Vertical?
            if (alignmentBit != 0) {
                dirty = dirty or 0x180000
                verticalAlignment1 = verticalAlignment
            } else {
                verticalAlignment1 = verticalAlignment
                if ((changed and 0x180000) == 0) {
                    dirty = dirty or if (composer.changed(verticalAlignment)) 1048576 else 524288
                }
            }
            var flingBehavior1: SnapFlingBehavior?
            if ((changed and 0xc00000) == 0) {
                val flingFlag: Int
                if ((default and 0x80) == 0) {
                    flingBehavior1 = flingBehavior
                    if (composer.changed(flingBehavior)) {
                        flingFlag = 8388608
                    } else {
                        flingFlag = 4194304
                    }
                } else {
                    flingBehavior1 = flingBehavior
                    flingFlag = 4194304
                }
                dirty = dirty or flingFlag
            } else {
                flingBehavior1 = flingBehavior
            }
            val userScrollBit = default and 0x100
            if (userScrollBit != 0) {
                dirty = dirty or 0x6000000
            } else if ((changed and 0x6000000) == 0) {
                dirty = dirty or if (composer.changed(userScrollEnabled)) 67108864 else 33554432
            }
            // Reverse layout is always false here.
            if ((default and 0x200) != 0) {
                dirty = dirty or 0x30000000
            } else if ((changed and 0x30000000) == 0) {
                // A constant false is compared against the stored slot value, so after the first
                // pass this slot settles at 268435456 unless the caller already filled it.
                dirty = dirty or if (composer.changed(false)) 536870912 else 268435456
            }
            // The page key is always null here.
            var dirty1: Int
            if ((default and 0x400) != 0) {
                dirty1 = changed1 or 6
            } else if ((changed1 and 6) == 0) {
                dirty1 = changed1 or (if (composer.changedInstance(null)) 4 else 2)
            } else {
                dirty1 = changed1
            }
            if ((changed1 and 0x30) == 0) {
                // The connection slot of dirty1 (bits 4–6) is compared only for a passed
                // connection, by identity through changedInstance. With bit 0x800 set it is marked
                // 16 (unchanged) and is cleared later, once the remembered default exists.
                dirty1 = dirty1 or if ((default and 0x800) == 0 && composer.changedInstance(pageNestedScrollConnection)) 32 else 16
            }
            val snapBit = default and 0x1000
            if (snapBit != 0) {
                dirty1 = dirty1 or 0x180
            } else if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or if (composer.changed(snapPosition)) 256 else 128
            }
            if ((changed1 and 0xc00) == 0) {
                dirty1 = dirty1 or if ((default and 0x2000) == 0 && composer.changed(overscrollEffect)) 2048 else overscrollUnchanged
            }
            if ((changed1 and 0x6000) == 0) {
                // pageContent has no default bit, so its slot is decided by instance identity
                // unless the caller already filled it.
                dirty1 = dirty1 or if (!composer.changedInstance(pageContent)) 8192 else contentChanged
            }
            // These locals hold the resolved arguments, which both the Pager_eLwUrMk call and the
            // restart block read; each branch below assigns every one of them.
            var scrollEnabled = true
            var beyondViewportPageCount1 = beyondViewportPageCount
            var userScrollEnabled1 = userScrollEnabled
            var snapPosition1: SnapPosition.Start?
            var overscrollEffect1: AndroidEdgeEffectOverscrollEffect?
            var pageSpacing1: Float
            var connection1: NestedScrollConnection?
            if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x2493) != 9362)) {
                composer.startDefaults()
                // Bit 0 marks a forced rerun from the restart block, which passes already resolved
                // values. Unless the composer reports defaults as invalid, those values are kept,
                // and the slots of the three remembered defaults (fling, connection, overscroll)
                // are cleared as in the other branch.
                if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                    composer.skipToGroupEnd()
                    dirty = if ((default and 0x80) != 0) dirty and 0x1c00000.inv() else dirty
                    if ((default and 0x800) != 0) {
                        dirty1 = dirty1 and 0x70.inv()
                    }
                    snapPosition1 = snapPosition
                    pageSpacing1 = pageSpacing
                    dirty1 = if ((default and 0x2000) != 0) dirty1 and 0x1c00.inv() else dirty1
                    overscrollEffect1 = overscrollEffect
                    connection1 = pageNestedScrollConnection
                } else {
                    if (modifierBit != 0) {
                        modifier1 = Modifier
                    }
                    // pageSpacing starts at 0f and is replaced below only when spacingBit is
                    // clear, so an omitted spacing becomes 0f.
                    pageSpacing1 = 0.0f
                    if (paddingBit != 0) {
                        contentPadding1 = PaddingValuesImpl(0.dp, 0.dp, 0.dp, 0.dp)
                    }
                    if (pageSizeBit != 0) {
                        pageSize1 = PageSize.Fill
                    }
                    if (pageCountBit != 0) {
                        beyondViewportPageCount1 = 0
                    }
                    if (spacingBit == 0) {
                        pageSpacing1 = pageSpacing
                    }
                    if (alignmentBit != 0) {
                        // The cast relies on Alignment.CenterVertically being a
                        // BiasAlignment.Vertical, which holds in Compose UI.
                        verticalAlignment1 = Alignment.CenterVertically as BiasAlignment.Vertical
                    }
                    if ((default and 0x80) != 0) {
                        // An omitted fling behavior is built by flingBehavior from state and its
                        // slot. Clearing 0x1c00000 afterwards leaves the slot at 0, so the callee
                        // compares the new object instead of trusting the earlier unchanged mark.
                        flingBehavior1 = me.quanebex.rikkahub.data.model.flingBehavior(state, composer, (dirty and 0xe) or 0x30000)
                        dirty = dirty and 0x1c00000.inv()
                    }
                    if (userScrollBit == 0) {
                        scrollEnabled = userScrollEnabled
                    }
                    if ((default and 0x800) != 0) {
                        // The omitted connection is created the same way, and clearing 0x70 in
                        // dirty1 makes its slot undecided for the callee.
                        connection1 = me.quanebex.rikkahub.data.model.pageNestedScrollConnection(state, composer, (dirty and 0xe) or 0x1b0)
                        dirty1 = dirty1 and 0x70.inv()
                    } else {
                        connection1 = pageNestedScrollConnection
                    }
                    if (snapBit != 0) {
                        snapPosition1 = SnapPosition.Start
                    } else {
                        snapPosition1 = snapPosition
                    }
                    if ((default and 0x2000) != 0) {
                        // rememberOverscrollEffect keeps one effect across compositions; its slot
                        // is cleared for the same reason as the fling slot.
                        overscrollEffect1 = rememberOverscrollEffect(composer)
                        dirty1 = dirty1 and 0x1c00.inv()
                        userScrollEnabled1 = scrollEnabled
                    } else {
                        userScrollEnabled1 = scrollEnabled
                        overscrollEffect1 = overscrollEffect
                    }
                }
                composer.endDefaults()
                // These shifts move each three-bit slot to the position of the matching argument
                // in Pager_eLwUrMk's order. For example, the modifier slot at bits 4–6 moves down
                // by 3 to bits 1–3, and the state slot moves up by 3 to bits 4–6; some slots
                // receive fixed constants instead.
                val dirtyShr6 = dirty shr 6
                val dirtyShl12 = dirty shl 12
                val dirty1Shl6 = dirty1 shl 6
                Pager_eLwUrMk(
                    modifier1, state, contentPadding1, flingBehavior1, userScrollEnabled1, overscrollEffect1,
                    beyondViewportPageCount1, pageSpacing1, pageSize1, connection1, verticalAlignment1, snapPosition1,
                    pageContent, composer,
                    (dirty and 0x380) or (((dirty shr 3) and 0xe) or 0x6000 or ((dirty shl 3) and 0x70)) or
                        ((dirty shr 18) and 0x1c00) or (dirtyShr6 and 0x70000) or (dirtyShr6 and 0x380000) or
                        ((dirty1 shl 12) and 0x1c00000) or (dirtyShl12 and 0xe000000) or (dirtyShl12 and 0x70000000),
                    (dirty1Shl6 and 0x380) or (((dirty shr 9) and 0xe) or 0xc00 or (dirty1 and 0x70)) or
                        (0xe000 and dirtyShr6) or ((dirty1 shl 9) and 0x70000) or (dirty1Shl6 and 0x380000),
                )
            } else {
                // No argument changed and no rerun is forced, so the composer keeps the previous
                // output; the received arguments are kept for the restart block.
                composer.skipToGroupEnd()
                snapPosition1 = snapPosition
                pageSpacing1 = pageSpacing
                connection1 = pageNestedScrollConnection
                overscrollEffect1 = overscrollEffect
            }
            // endRestartGroup returns null when nothing read inside the group can trigger
            // recomposition; otherwise the stored block reruns the function with the next
            // composer.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The rerun passes the resolved values together with the original default mask.
                // Setting bit 0 through changed or 1 makes the defaults step keep those values
                // instead of building new ones.
                scope.block = { nextComposer, _ ->
                    HorizontalPager__8jOkeI(
                        state, modifier1, contentPadding1, pageSize1, beyondViewportPageCount1, pageSpacing1,
                        verticalAlignment1, flingBehavior1, userScrollEnabled1, connection1, snapPosition1,
                        overscrollEffect1, pageContent, nextComposer as GapComposer,
                        updateChangedFlags(changed or 1), updateChangedFlags(changed1), default,
                    )
                }
            }
        }

        @JvmStatic
        public fun HorizontalPager_oI3XNZo(
            state: PagerState,
            modifier: Modifier,
            contentPadding: PaddingValues?,
            pageSize: PageSize.Fill?,
            beyondViewportPageCount: Int,
            pageSpacing: Float,
            verticalAlignment: BiasAlignment.Vertical?,
            flingBehavior: SnapFlingBehavior,
            userScrollEnabled: Boolean,
            pageNestedScrollConnection: NestedScrollConnection?,
            snapPosition: SnapPosition.Start?,
            pageContent: ComposableLambdaImpl,
            composer: GapComposer,
            changed: Int,
        ) {
            // This variant has one changed word and no default mask, so every parameter is taken
            // as given apart from the fixed values below.
            composer.startRestartGroup(1163833967)
            var dirty: Int
            if ((changed and 6) == 0) {
                dirty = (if (composer.changed(state)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            // Slots this function never compares are marked fixed: 0xd80 covers contentPadding and
            // pageSize (bits 7–12), and the 0x180000 and 0x30000000 further on cover
            // verticalAlignment and the reverse-layout slot.
            dirty = (if ((changed and 0x30) == 0) dirty or (if (composer.changed(modifier)) 32 else 16) else dirty) or 0xd80
            if ((changed and 0x6000) == 0) {
                dirty = dirty or if (composer.changed(beyondViewportPageCount)) 16384 else 8192
            }
            dirty = (if ((0x30000 and changed) == 0) dirty or (if (composer.changed(pageSpacing)) 131072 else 65536) else dirty) or 0x180000
            if ((0xc00000 and changed) == 0) {
                dirty = dirty or if (composer.changed(flingBehavior)) 8388608 else 4194304
            }
            dirty = (if ((0x6000000 and changed) == 0) dirty or (if (composer.changed(userScrollEnabled)) 67108864 else 33554432) else dirty) or 0x30000000
            var pageSize1: PageSize.Fill?
            var verticalAlignment1: BiasAlignment.Vertical?
            var snapPosition1: SnapPosition.Start?
            var contentPadding1: PaddingValues?
            var connection1: NestedScrollConnection?
            if (composer.shouldExecute(dirty and 1, (0x12492493 and dirty) != 306783378)) {
                composer.startDefaults()
                if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                    composer.skipToGroupEnd()
                    contentPadding1 = contentPadding
                    pageSize1 = pageSize
                    verticalAlignment1 = verticalAlignment
                    connection1 = pageNestedScrollConnection
                    snapPosition1 = snapPosition
                } else {
                    // Outside a forced rerun, the passed contentPadding, pageSize,
                    // verticalAlignment, pageNestedScrollConnection and snapPosition are not used;
                    // fixed values and a remembered connection are taken instead.
                    contentPadding1 = PaddingValuesImpl(0.dp, 0.dp, 0.dp, 0.dp)
                    verticalAlignment1 = Alignment.CenterVertically as BiasAlignment.Vertical
                    connection1 = me.quanebex.rikkahub.data.model.pageNestedScrollConnection(state, composer, (dirty and 0xe) or 0x1b0)
                    snapPosition1 = SnapPosition.Start
                    pageSize1 = PageSize.Fill
                }
                composer.endDefaults()
                // dirty is passed with bits 0 and 31 cleared by 0x7ffffffe. 24966 sets the key,
                // snapPosition and pageContent slots of dirty1 to 3, so the callee compares only
                // the connection and overscroll slots there. A default of 0 means the callee
                // replaces no argument.
                HorizontalPager__8jOkeI(
                    state, modifier, contentPadding1, pageSize1, beyondViewportPageCount, pageSpacing,
                    verticalAlignment1, flingBehavior, userScrollEnabled, connection1, snapPosition1,
                    rememberOverscrollEffect(composer), pageContent, composer, 0x7ffffffe and dirty, 24966, 0,
                )
            } else {
                // The skip path keeps the received arguments so the restart block can pass them on
                // unchanged.
                composer.skipToGroupEnd()
                contentPadding1 = contentPadding
                pageSize1 = pageSize
                verticalAlignment1 = verticalAlignment
                connection1 = pageNestedScrollConnection
                snapPosition1 = snapPosition
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The rerun passes the resolved values with bit 0 set, so the defaults step keeps
                // them rather than rebuilding the remembered connection.
                scope.block = { nextComposer, _ ->
                    HorizontalPager_oI3XNZo(
                        state, modifier, contentPadding1, pageSize1, beyondViewportPageCount, pageSpacing,
                        verticalAlignment1, flingBehavior, userScrollEnabled, connection1, snapPosition1,
                        pageContent, nextComposer as GapComposer, updateChangedFlags(changed or 1),
                    )
                }
            }
        }
    }
}
