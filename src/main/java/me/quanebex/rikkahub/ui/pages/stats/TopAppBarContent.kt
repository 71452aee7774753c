/*
 * Draws one large flexible top app bar whose two content lambdas are picked by a fixed integer id,
 * and acts as a function of a composer and a changed mask. The constructor fixes the scroll
 * behavior and the id. Each call to invoke switches on the id and tests the two low bits of the
 * mask. It then either calls LargeFlexibleTopAppBar_eXZ4JBQ with that case's lambda pair, the
 * CustomColors top bar colors and the shared scroll behavior, or tells the composer to skip to the
 * group end. The cases differ only in which two lambdas they pass, and ids outside 0 to 22 share
 * the last pair.
 */
package me.quanebex.rikkahub.ui.pages.stats

import androidx.compose.material3.ExitUntilCollapsedScrollBehavior
import androidx.compose.material3.LargeFlexibleTopAppBar_eXZ4JBQ
import androidx.compose.runtime.GapComposer
import me.quanebex.rikkahub.ui.pages.assistant.detail.*
import me.quanebex.rikkahub.ui.pages.backup.*
import me.quanebex.rikkahub.ui.pages.extensions.*
import me.quanebex.rikkahub.ui.pages.favorite.*
import me.quanebex.rikkahub.ui.pages.setting.*
import me.quanebex.rikkahub.ui.theme.CustomColors

/**
 * Shared top app bar content for several pages; [classId] selects which page's
 * title and navigation icon lambdas are shown. The trailing 3078 and 502 are the
 * changed flags and the default-argument mask of the top app bar call.
 */
class TopAppBarContent(
    private val scrollBehavior: ExitUntilCollapsedScrollBehavior,
    private val classId: Int,
) : Function2<GapComposer, Int, Unit> {
    /**
     * The composer calls this with its own changed mask. Because classId is a private val, one
     * instance always takes the same branch, and only bits 0 and 1 of changed are read before
     * anything is drawn.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        // Ids 0 through 22 each name their own pair of lambdas. Any other value, including a
        // negative one, falls to the else branch, so an unexpected id still draws a bar instead of
        // throwing.
        when (classId) {
            0 -> {
                // The first argument is bit 0 of changed, and the second is false only when the
                // two low bits are exactly 2. For changed = 2, changed and 1 is 0 and changed and
                // 3 is 2, giving (0, false). For changed = 3 the result is (1, true), and for
                // changed = 0 it is (0, true). Every branch below repeats this same test.
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    // The case's first lambda goes in the first slot and its second lambda in the
                    // third, with nulls and 0.0f filling the slots in between. The colors are
                    // fetched from CustomColors with this composer only when this branch runs. The
                    // one scrollBehavior given to the constructor is passed to every case
                    // unchanged.
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1135630777`, null, `_lambda$_2052534364`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    // This is reached when shouldExecute returns false. The composer skips to the
                    // end of the current group, so neither the color lookup nor the bar call is
                    // evaluated in this pass.
                    composer.skipToGroupEnd()
                }
            }
            // Case 1 uses the same gate and the same call shape as case 0; only the two lambdas
            // differ.
            1 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    // 3078 and 502 are identical in all 24 calls. If an argument slot is changed
                    // from its default here, these constants must stay consistent with the new
                    // arguments in every branch, not just one.
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$418444980`, null, `_lambda$_1603755375`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    // Skipping leaves this pass's bar uncomposed, just as in case 0.
                    composer.skipToGroupEnd()
                }
            }
            // Case 2 keeps the pattern: `_lambda$_2016783696` in the first slot and
            // `_lambda$_1286173107` in the third.
            2 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_2016783696`, null, `_lambda$_1286173107`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    // Each else branch must call skipToGroupEnd, because it is the only thing done
                    // when the gate is false.
                    composer.skipToGroupEnd()
                }
            }
            // In case 3, swapping the two lambdas would place each one in the other's slot of the
            // bar call.
            3 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_51474156`, null, `_lambda$_761327631`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 4 pairs a negative-suffixed lambda first with `lambda$565927155` third; the
            // name prefixes carry no meaning for the call.
            4 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1719716778`, null, `lambda$565927155`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 5 has the same shape; only the first and third arguments change.
            5 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1828172528`, null, `lambda$457471405`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 6 passes `_lambda$_1537652268` first and `lambda$237879089` third.
            6 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1537652268`, null, `lambda$237879089`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 7 is the only one so far whose two lambdas both lack the leading underscore
            // form; the call itself is unchanged.
            7 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$1524939403`, null, `lambda$379579752`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 8 uses the same gate on changed and 1 and on changed and 3 != 2.
            8 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_519422222`, null, `lambda$335985487`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 9 follows the same structure as the cases above.
            9 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$1144829399`, null, `lambda$2000237108`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 10 passes `_lambda$_2131381540` first and `_lambda$_395083105` third.
            10 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_2131381540`, null, `_lambda$_395083105`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 11 has the same gate and call, and fetches its colors fresh from CustomColors.
            11 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_55345614`, null, `_lambda$_972249201`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 12 uses the same structure; nothing besides the lambda pair depends on the id.
            12 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1467253801`, null, `_lambda$_704085580`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 13 passes `lambda$853949372` and `lambda$1601784575`.
            13 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$853949372`, null, `lambda$1601784575`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 14 uses the same pattern, with the first lambda in slot one and the second in
            // slot three.
            14 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$2025528770`, null, `_lambda$_859346875`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 15 shares the scroll behavior instance with every other case.
            15 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1549524930`, null, `_lambda$_1520213247`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 16 uses the same gate; with changed = 2 it skips, and with changed = 1 it
            // draws.
            16 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$744756131`, null, `_lambda$_1307934784`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 17 passes `lambda$1476329509` first and `lambda$728060418` third.
            17 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$1476329509`, null, `lambda$728060418`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 18 uses the same call shape and constants.
            18 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$1798511331`, null, `_lambda$_1659470720`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 19 passes `_lambda$_1120977370` and `_lambda$_1091665687`.
            19 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1120977370`, null, `_lambda$_1091665687`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 20 follows the same structure.
            20 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1728919197`, null, `lambda$308187584`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 21 passes `_lambda$_1224604733` first and `_lambda$_40987168` third.
            21 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `_lambda$_1224604733`, null, `_lambda$_40987168`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Case 22 is the last explicit id; values above it go to the else branch.
            22 -> {
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$1377193891`, null, `_lambda$_675497024`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // The else branch catches every classId not matched above, using its own lambda
                // pair behind the identical gate.
                if (composer.shouldExecute(changed and 1,
                        (changed and 3) != 2)
                ) {
                    // This call passes `lambda$15726446` first and `_lambda$_1130684367` third,
                    // with the same colors and scroll behavior as every other case.
                    LargeFlexibleTopAppBar_eXZ4JBQ(
                        `lambda$15726446`, null, `_lambda$_1130684367`, null, null, 0.0f, 0.0f, null,
                        CustomColors.getTopBarColors(composer), scrollBehavior,
                        composer, 3078, 502,
                    )
                } else {
                    // As in every other branch, a false gate skips this group without drawing the
                    // bar.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
