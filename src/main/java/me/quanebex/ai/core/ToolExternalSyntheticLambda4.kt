/*
 * Lets one object stand in for many small two-argument functions: the integer passed at
 * construction picks a branch, and each call casts both untyped arguments to that branch's types.
 * A wrong argument type throws ClassCastException from the cast. The branches fall into groups:
 * character lookups and character tests, a header-name filter, a response-size check, steps meant
 * for folding over a coroutine context (joining, merging, counting, searching and thread-state
 * updates), serializer lookups for parameterized classes, calls into Tool, and a Compose
 * group-skip check.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package me.quanebex.ai.core

import androidx.compose.runtime.GapComposer
import androidx.work.Data
import androidx.work.getNullable
import io.ktor.http.HttpMethod
import io.ktor.http.`Url$$ExternalSyntheticLambda0`
import io.ktor.http.content.OutgoingContent
import io.ktor.server.application.ApplicationCall
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.internal.ThreadLocalElement
import kotlinx.coroutines.internal.ThreadState
import kotlinx.serialization.modules.EmptySerializersModule
import me.quanebex.ai.provider.Model

/** Several merged two-argument lambdas; [classId] selects the one that [invoke] runs. */
class ToolExternalSyntheticLambda4(@JvmField val classId: Int) : Function2<Any?, Any?, Any?> {
    /**
     * A classId outside 0 to 24 is not rejected; it falls through to the composer branch.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (classId) {
            0 -> Tool.`$r8$lambda$feLyLC2AqBMD8Eh_ajp_G5Srahw`(first as Model, second as List<*>)
            1 -> {
                val pair = first as Pair<*, *>
                // Returns the character at the given index of the pair's first component, so an
                // index past its end throws.
                val index = second as Int
                (pair.first as String)[index]
            }
            2 -> {
                first as Char
                second as Int
                // Always false; the casts only check the argument types.
                false
            }
            3, 4 -> {
                val char = first as Char
                second as Int
                // True only for a plain space, not for tabs or newlines.
                char == ' '
            }
            5 -> {
                val sequence = first as CharSequence
                val index = second as Int
                sequence[index]
            }
            6 -> {
                val method = first as HttpMethod
                val index = second as Int
                method.value[index]
            }
            7, 8, 9 -> {
                val name = first as String
                (second as String)
                // Keeps every header except Content-Length, matched ignoring case; the header
                // value is unused.
                !name.equals("Content-Length", ignoreCase = true)
            }
            10 -> {
                first as ApplicationCall
                val content = second as OutgoingContent
                val contentLength = content.contentLength
                // Passes when the length is unknown or at least 200 bytes, so a length of 150
                // fails and 200 passes.
                contentLength == null || contentLength >= 200L
            }
            11 -> {
                val accumulated = first as String
                val element = second as CoroutineContext.Element
                // Joining step: an empty accumulator plus element A gives "A", and the next
                // element B gives "A, B".
                if (accumulated.isEmpty()) element.toString() else "$accumulated, $element"
            }
            12 -> {
                val context = first as CoroutineContext
                val element = second as CoroutineContext.Element
                // Removing the element's key first means a new element replaces one with the same
                // key instead of duplicating it.
                val removed = context.minusKey(element.key)
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    // Keep the continuation interceptor as the outermost element
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) {
                        CombinedContext(removed, element)
                    } else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
            }
            13 -> {
                val flag = first as Boolean
                second as CoroutineContext.Element
                flag
            }
            14, 15 -> (first as CoroutineContext).plus(second as CoroutineContext.Element)
            16 -> first == second
            17 -> {
                val count = first as Int
                second as CoroutineContext.Element
                // Adds one per element, so folding from 0 counts the context's elements.
                count + 1
            }
            18 -> {
                val element = second as CoroutineContext.Element
                if (element is ThreadLocalElement) {
                    val count = first as? Int ?: 1
                    // A count of 0 becomes the first thread-local element itself; the next
                    // thread-local element sees a non-Int, so the count restarts at 1 and becomes
                    // 2, and later ones go 3, 4 and so on.
                    if (count == 0) element else count + 1
                } else {
                    first
                }
            }
            19 -> {
                val found = first as ThreadLocalElement?
                val element = second as CoroutineContext.Element
                // Keeps the first ThreadLocalElement found and ignores later ones.
                found ?: element as? ThreadLocalElement
            }
            20 -> {
                val state = first as ThreadState
                val element = second as CoroutineContext.Element
                if (element is ThreadLocalElement) {
                    val oldValue = element.updateThreadContext()
                    val index = state.i
                    // The old value and its element share the same slot index, so the two arrays
                    // stay paired; the arrays must have room for every thread-local element.
                    state.values[index] = oldValue
                    state.i = index + 1
                    state.elements[index] = element
                }
                state
            }
            21 -> {
                val kClass = first as KClass<*>
                val types = second as List<KType>
                // The !! throws NullPointerException if no serializers can be built for the type
                // arguments.
                val serializers = Data.Companion.serializersForParameters(EmptySerializersModule(), types, true)!!
                Data.Companion.parametrizedSerializerOrNull(kClass, serializers, `Url$$ExternalSyntheticLambda0`(types, 2))
            }
            22 -> {
                val kClass = first as KClass<*>
                val types = second as List<KType>
                val serializers = Data.Companion.serializersForParameters(EmptySerializersModule(), types, true)!!
                val serializer = Data.Companion.parametrizedSerializerOrNull(
                    kClass,
                    serializers,
                    `Url$$ExternalSyntheticLambda0`(types, 3)
                )
                // Same lookup as the previous branch, but wraps a found serializer so it also
                // accepts null.
                if (serializer != null) getNullable(serializer) else null
            }
            23 -> Tool.`$r8$lambda$EIKECNXoXsoztAyDkRy2n6mdmWE`(first as Model, second as List<*>)
            24 -> Tool.`$r8$lambda$lbSfmQf51n7kfmAVg4OsruGHQc4`(first as Model, second as List<*>)
            else -> {
                val composer = first as GapComposer
                val changed = second as Int
                // For changed = 2 this passes 0 and false; when shouldExecute returns false the
                // rest of the group is skipped.
                if (!composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
