/*
 * Shared holder for thirteen composable calls across the time picker and other screens; when
 * invoked with a GapComposer, each object calls one of them with its stored arguments. Arguments
 * are kept in three untyped slots (primary, secondary and handler) plus the Int fields number and
 * flags. Each branch casts the slots back to the types its target needs. The meaning of number and
 * flags depends on the branch: some pass number as the changed value and flags as a further
 * argument, and others do the reverse.
 */
package androidx.compose.material3

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.lazy.layout.LazyLayoutKt
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnedItemList
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import kotlinx.serialization.json.JsonPrimitive
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.rikkahub.ui.components.ai.ExtensionContentKt
import me.quanebex.rikkahub.ui.components.ai.ReasoningPickerKt
import me.quanebex.rikkahub.ui.components.richtext.MarkdownNewKt
import me.quanebex.rikkahub.ui.components.ui.FormKt
import me.quanebex.rikkahub.ui.pages.extensions.SkillFile
import me.quanebex.rikkahub.ui.pages.extensions.`SkillFileNode$DirNode`
import me.quanebex.rikkahub.ui.pages.extensions.SkillsPageKt
import org.jsoup.nodes.Element

class TimePickerKtLambda30 : Function2<Any?, Any?, Any?> {
    val id: Int
    /**
     * Its type depends on id; the matching branch of invoke casts it, so a wrong type throws
     * ClassCastException there rather than at construction.
     */
    val primary: Any?
    val number: Int
    val secondary: Any?
    val flags: Int
    /**
     * For several ids this slot holds a callback, but ids 0 and 8 store TimePickerColors and a
     * Shape in it.
     */
    val handler: Any?

    constructor(text: String, modifier: Modifier, shape: Shape, number: Int, flags: Int) {
        this.id = 8
        this.secondary = text
        this.primary = modifier
        this.handler = shape
        this.number = number
        this.flags = flags
    }

    /**
     * Both general constructors take id from the caller and differ only in parameter order; the
     * slot each argument lands in, not the order, decides how invoke casts it.
     */
    constructor(primary: Any?, number: Int, secondary: Any?, handler: Function<*>, flags: Int, id: Int) {
        this.id = id
        this.primary = primary
        this.number = number
        this.secondary = secondary
        this.handler = handler
        this.flags = flags
    }

    constructor(primary: Any?, secondary: Any?, handler: Function<*>, number: Int, flags: Int, id: Int) {
        this.id = id
        this.primary = primary
        this.secondary = secondary
        this.handler = handler
        this.number = number
        this.flags = flags
    }

    /**
     * Fixes id 0 for TimeSelector, storing state in secondary and colors in handler.
     */
    constructor(
        modifier: Modifier,
        number: Int,
        state: TimePickerState,
        flags: Int,
        colors: TimePickerColors,
        changed: Int,
    ) {
        this.id = 0
        this.primary = modifier
        this.number = number
        this.secondary = state
        this.flags = flags
        this.handler = colors
    }

    /**
     * Fixes id 9, where number is a real argument of JsonPrimitiveNode and flags supplies the
     * changed value.
     */
    constructor(primitive: JsonPrimitive, text: String, number: Int, handler: Function1<*, *>, flags: Int) {
        this.id = 9
        this.primary = primitive
        this.secondary = text
        this.number = number
        this.handler = handler
        this.flags = flags
    }

    /**
     * Fixes id 6 for HtmlParagraph, with the element in secondary and the modifier in primary.
     */
    constructor(element: Element, handler: Function1<*, *>, modifier: Modifier, number: Int, flags: Int) {
        this.id = 6
        this.secondary = element
        this.handler = handler
        this.primary = modifier
        this.number = number
        this.flags = flags
    }

    override fun invoke(
        composer: Any?,
        changed: Any?,
    ): Any? {
        val gapComposer = composer as GapComposer
        // Any id outside 0 to 11 falls to the final branch, FileTree, which casts primary to List.
        when (id) {
            // Here flags reaches TimeSelector as an ordinary argument, and the changed value comes
            // from a fixed constant.
            0 -> TimePickerKt.TimeSelector_u8A1Dfs(
                primary as Modifier,
                number,
                secondary as TimePickerState,
                flags,
                handler as TimePickerColors,
                gapComposer,
                Updater.updateChangedFlags(199687),
            )

            // Ids 1 and 3 to 8 pass number, with its lowest bit set, as the changed value and
            // flags as the trailing argument; for example, number 6 becomes 7 before
            // updateChangedFlags.
            1 -> OffsetKt.BoxWithConstraints(
                primary as Modifier,
                secondary as Alignment,
                handler as ComposableLambdaImpl,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            // primary is passed without a cast as the untyped first argument, and flags with its
            // lowest bit set becomes the changed value.
            2 -> LazyLayoutKt.LazyLayoutPinnableItem(
                primary,
                number,
                secondary as LazyLayoutPinnedItemList,
                handler as ComposableLambdaImpl,
                gapComposer,
                Updater.updateChangedFlags(flags or 1),
            )

            3 -> ExtensionContentKt.ExtensionEmptyState(
                primary as String,
                secondary as String,
                handler as Function0<*>,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            4 -> ReasoningPickerKt.ReasoningButton(
                primary as Modifier,
                secondary as ReasoningLevel,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            5 -> ReasoningPickerKt.ReasoningPicker(
                primary as ReasoningLevel,
                secondary as Function0<*>,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            6 -> MarkdownNewKt.HtmlParagraph(
                secondary as Element,
                handler as Function1<*, *>,
                primary as Modifier,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            7 -> FormKt.CardGroup(
                primary as Modifier,
                secondary as Function2<*, *, *>,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            8 -> FormKt.Favicon(
                secondary as String,
                primary as Modifier,
                handler as Shape,
                gapComposer,
                Updater.updateChangedFlags(number or 1),
                flags,
            )

            // Ids 2 and 9 to 12 use the opposite layout: number is a true argument and flags, with
            // its lowest bit set, becomes the changed value.
            9 -> FormKt.JsonPrimitiveNode(
                primary as JsonPrimitive,
                secondary as String,
                number,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(flags or 1),
            )

            10 -> SkillsPageKt.FileItem(
                primary as SkillFile,
                number,
                secondary as Function0<*>,
                handler as Function0<*>,
                gapComposer,
                Updater.updateChangedFlags(flags or 1),
            )

            11 -> SkillsPageKt.DirItem(
                primary as `SkillFileNode$DirNode`,
                number,
                secondary as Function1<*, *>,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(flags or 1),
            )

            else -> SkillsPageKt.FileTree(
                primary as List<*>,
                number,
                secondary as Function1<*, *>,
                handler as Function1<*, *>,
                gapComposer,
                Updater.updateChangedFlags(flags or 1),
            )
        }
        return Unit
    }
}
