/*
 * Collects unrelated static helpers in one companion: lookup tables between names and integer
 * codes, builders that append a move plus one segment to a vector path list, and text splitting
 * around regex matches. The splitting helpers share one snippet list and a running offset:
 * addTextBeforeMatch is called once per match and returns the offset for the next call, then
 * addRemainingText adds the tail. The other helpers each wrap one or two calls into Compose, Koin,
 * Ktor or message types so callers can pass plain values.
 */
package org.slf4j.event

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.node.ComposeUiNode

import com.drew.metadata.Metadata

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.routing.RoutingCall
import io.pebbletemplates.pebble.template.Hierarchy

import java.util.ArrayList
import java.util.regex.Matcher

import kotlin.collections.ArraysKt__ArraysJVMKt
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlin.jvm.internal.ReflectionFactory
import kotlin.ranges.IntRange
import kotlin.reflect.KType
import kotlin.uuid.Uuid

import kotlinx.serialization.json.JsonObject

import me.quanebex.ai.ui.UIMessagePart

import okhttp3.sse.EventSourceListener

import okio.PriorityQueue

import org.intellij.markdown.MarkdownElementType
import org.intellij.markdown.parser.sequentialparsers.SequentialParser
import org.jsoup.helper.ValidationException
import org.koin.core.scope.Scope

abstract class EnumUnboxingLocalUtility {
    companion object {
        // Action 1 records a node spanning from the queue's start to the hierarchy's current position.
        @JvmStatic
        fun dispatchDoAction(
            action: Int,
            queue: PriorityQueue,
            type: MarkdownElementType
        ) {
            // Action 2 and any code outside 1 to 3 do nothing, while action 3 always throws.
            when (action) {
                1 -> {
                    // The cast throws ClassCastException when the queue's array is not a
                    // Hierarchy.
                    val hierarchy = queue.array as Hierarchy
                    hierarchy.hierarchy.add(
                        SequentialParser.Node(
                            IntRange(queue.size, hierarchy.current, 1),
                            type
                        )
                    )
                }
                2 -> {
                }
                3 -> {
                    throw UnsupportedOperationException("Should not be invoked")
                }
            }
        }

        @JvmStatic
        fun getHasBody(method: Int): Boolean {
            // Codes line up with valueOf: GET is 1 and gives false, POST is 2 and gives true, and
            // HEAD, OPTIONS and TRACE (6 to 8) also give false.
            when (method) {
                1 -> return false
                2 -> return true
                3 -> return true
                4 -> return true
                5 -> return true
                6 -> return false
                7 -> return false
                8 -> return false
            }
            // Any code outside 1 to 8 reaches here and throws NullPointerException instead of
            // returning.
            throw NullPointerException()
        }

        @JvmStatic
        fun addTextBeforeMatch(
            matcher: Matcher,
            inputText: String,
            lastMatchEnd: Int,
            textSnippets: ArrayList<String>
        ): Int {
            // The matcher must hold a current match, or start() throws IllegalStateException, and
            // lastMatchEnd must not exceed matcher.start(). Example: for "a,b" with "," matched at
            // 1 to 2 and lastMatchEnd 0, "a" is added and 2 is returned, which the next call or
            // addRemainingText uses as its start.
            textSnippets.add(
                inputText.subSequence(
                    lastMatchEnd,
                    matcher.start()
                ).toString()
            )
            return matcher.end()
        }

        @JvmStatic
        fun addMoveHorizontal(x: Float, y: Float, nodes: ArrayList<PathNode>, horizontalEnd: Float) {
            // MoveTo and HorizontalTo are absolute commands, so horizontalEnd is an x coordinate
            // rather than a length, and the pair draws from (x, y) to (horizontalEnd, y).
            nodes.add(PathNode.MoveTo(x, y))
            nodes.add(
                PathNode.HorizontalTo(
                    horizontalEnd
                )
            )
        }

        @JvmStatic
        fun stringValueOf(i: Int): String {
            // Codes outside 1 to 7 return the text "null", not a null reference.
            var p1 = "null"
            when (i) {
                1 -> p1 = "Doctype"
                3 -> p1 = "EndTag"
                4 -> p1 = "Comment"
                5 -> p1 = "Character"
                6 -> p1 = "XmlDecl"
                7 -> p1 = "EOF"
                2 -> p1 = "StartTag"
            }
            return p1
        }

        @JvmStatic
        fun valueOf(name: String?): Int {
            // Matching is case-sensitive, so "get" throws IllegalArgumentException, while a null
            // name throws NullPointerException before any matching.
            if (name == null) {
                throw NullPointerException("Name is null")
            }
            when (name) {
                "GET" -> return 1
                "POST" -> return 2
                "PUT" -> return 3
                "DELETE" -> return 4
                "PATCH" -> return 5
                "HEAD" -> return 6
                "OPTIONS" -> return 7
                "TRACE" -> return 8
            }
            throw IllegalArgumentException("No enum constant org.jsoup.Connection.Method.$name")
        }

        @JvmStatic
        fun parseShowName(input: String?): Int {
            if (input == null) {
                throw NullPointerException("Name is null")
            }
            // Codes run from 1 for FALSE to 5 for CALLER; as in valueOf, a null input and an
            // unknown or lower-case name throw different exceptions.
            when (input) {
                "FALSE" -> return 1
                "SHORT" -> return 2
                "COMPACT" -> return 3
                "LONG" -> return 4
                "CALLER" -> return 5
            }
            throw IllegalArgumentException("No enum constant uk.uuid.slf4j.android.LoggerConfig.ShowName.$input")
        }

        @JvmStatic
        fun setModifierAndWeight(
            composer: GapComposer,
            modifier: Modifier,
            setModifier: (ComposeUiNode, Modifier) -> Unit,
            weight: Float,
            fill: Boolean
        ): LayoutWeightElement {
            // The modifier goes through the composer first; the returned element only carries
            // weight and fill and is not applied here.
            Updater.set_impl(composer, modifier, setModifier)
            return LayoutWeightElement(weight, fill)
        }

        @JvmStatic
        fun pathMovedTo(x: Float, y: Float): Metadata {
            val metadata = Metadata(1)
            metadata.moveTo(x, y)
            return metadata
        }

        @JvmStatic
        fun cannotTransformException(sourceType: KType, targetType: KType): CannotTransformContentToTypeException {
            return CannotTransformContentToTypeException(targetType)
        }

        @JvmStatic
        fun resolveAndRemember(
            factory: ReflectionFactory,
            javaClass: Class<*>,
            scope: Scope,
            composer: GapComposer
        ): Any? {
            // The Java class is converted first because the scope resolves by Kotlin class;
            // resolution passes no qualifier and no parameters.
            val kotlinClass = factory.getOrCreateKotlinClass(javaClass)
            val instance = scope.resolve(kotlinClass, null, null)
            // The instance is stored as the composer's remembered value and also returned, so both
            // hold the same object.
            composer.updateRememberedValue(instance)
            return instance
        }

        @JvmStatic
        fun stringResourceInGroup(
            composer: GapComposer,
            groupKey: Int,
            resId: Int,
            resourceComposer: GapComposer,
            endFlag: Boolean
        ): String {
            // startReplaceGroup and end must stay paired; the lookup between them runs against
            // resourceComposer, which may differ from the composer that owns the group.
            composer.startReplaceGroup(groupKey)
            val text = ArraysKt__ArraysJVMKt.stringResource(resId, resourceComposer)
            composer.end(endFlag)
            return text
        }

        @JvmStatic
        fun buildUuidString(uuid: Uuid, prefix: String, first: String, second: String, third: String): StringBuilder {
            // Appends in the order prefix, uuid, first, second, third, and returns the builder so
            // callers can keep appending before toString.
            return StringBuilder(prefix).append(uuid).append(first).append(second).append(third)
        }

        @JvmStatic
        fun listOfTextPart(
            text: String,
            metadata: JsonObject?,
            mask: Int,
            marker: DefaultConstructorMarker?
        ): List<*> {
            return EventSourceListener.listOf(UIMessagePart.Text(text, metadata, mask, marker))
        }

        @JvmStatic
        fun addMoveVertical(x: Float, y: Float, nodes: ArrayList<PathNode>, verticalEnd: Float) {
            // Same absolute move then segment as addMoveHorizontal, ending at (x, verticalEnd).
            nodes.add(PathNode.MoveTo(x, y))
            nodes.add(PathNode.VerticalTo(verticalEnd))
        }

        @JvmStatic
        fun addMoveLine(x: Float, y: Float, nodes: ArrayList<PathNode>, lineX: Float, lineY: Float) {
            nodes.add(PathNode.MoveTo(x, y))
            nodes.add(PathNode.LineTo(lineX, lineY))
        }

        @JvmStatic
        fun addRemainingText(inputText: String, start: Int, textSnippets: ArrayList<String>) {
            // A start equal to the text length adds an empty string.
            textSnippets.add(inputText.subSequence(start, inputText.length).toString())
        }

        @JvmStatic
        fun addTrimmed(text: String, textSnippets: ArrayList<String>) {
            textSnippets.add(text.trim())
        }

        @JvmStatic
        fun respondStatus(map: Map<*, *>, call: RoutingCall, code: HttpStatusCode) {
            call.response.status(code)
        }

        // Only verifies that every argument is non-null.
        @JvmStatic
        fun checkNotNullArgs(uuid: Uuid, first: String, second: String, third: String, fourth: String) {
        }

        // A flag of 0 stands for a missing parameter value.
        @JvmStatic
        fun checkParameterNotNull(flag: Int, parameterName: String) {
            // Any non-zero flag passes, negative values included.
            if (flag == 0) {
                throw ValidationException("The parameter '$parameterName' must not be null.")
            }
        }
    }
}
