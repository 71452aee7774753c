/*
 * Holds three separate helpers. A border setter on ResolvedStyle turns a Dp width into pixels,
 * stores it with the color, and settles the animation specs for the border slot. A deserializer
 * tries content converters in list order until one returns a value or the body is used up. A
 * charset picker reads the Accept-Charset header.
 */
package io.ktor.serialization

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.style.DefaultSpringSpec
import androidx.compose.foundation.style.ResolvedStyle
import androidx.compose.foundation.style.UnspecifiedSpec
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.WriterException
import io.ktor.http.Headers
import io.ktor.http.content.NullBody
import io.ktor.http.parseAndSortHeader
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import me.quanebex.rikkahub.data.model.StoryPlannerOutput

fun ResolvedStyle.border(width: Dp, color: Color) {
    // Unspecified width draws nothing, 0.dp draws a one-pixel hairline
    val widthPx = if (width == Dp.Unspecified) {
        0f
    } else if (width == 0.dp) {
        1f
    } else {
        // Rounds up, so 1.2.dp at density 2 gives ceil(2.4) = 3 px.
        ceil(width.value * _density)
    }
    recordWrite(8, defaultToSpec, defaultFromSpec)
    properties?.let {
        it.primitivesSet = it.primitivesSet or 0x100L
        it.borderWidth = widthPx
    }

    recordWrite(35, defaultToSpec, defaultFromSpec)
    var toSpec: AnimationSpec<*>? = defaultToSpec
    var fromSpec: AnimationSpec<*>? = defaultFromSpec
    // Unspecified specs fall back to the recorded spec for this slot or the default spring
    if (toSpec === UnspecifiedSpec) {
        // A recorded spec or the spring is used only when bit 1 is already set; otherwise null
        // results, which clears the bit below.
        toSpec = if (animatedObjects and 1 != 0) toSpecs?.get(50) ?: DefaultSpringSpec else null
    }
    if (fromSpec === UnspecifiedSpec) {
        fromSpec = if (animatedObjects and 1 != 0) fromSpecs?.get(50) ?: DefaultSpringSpec else null
    }
    // Bit 1 stays set only when both specs resolved to non-null.
    animatedObjects = if (toSpec != null && fromSpec != null) animatedObjects or 1 else animatedObjects and 1.inv()
    recordWriteCommon(50, toSpec, fromSpec)
    properties?.borderColor(color)
}

suspend fun ArrayList<ContentConverter>.deserialize(
    body: ByteReadChannel,
    typeInfo: TypeInfo,
    charset: Charset,
): Any {
    // First converter result, or stop early once the body has been consumed
    val result = asFlow()
        .map { converter -> converter.deserialize(charset, typeInfo, body) }
        .firstOrNull { it != null || body.isClosedForRead }

    // A null result means no converter produced a value. An unread body is returned raw; a
    // consumed body gives NullBody only for nullable types and throws otherwise.
    if (result == null) {
        if (!body.isClosedForRead) {
            return body
        }
        val kotlinType = typeInfo.kotlinType
        if (kotlinType == null || !kotlinType.isMarkedNullable) {
            throw WriterException(9, "No suitable converter found for $typeInfo", null)
        }
        return NullBody
    }
    return result
}

fun Headers.suitableCharsetOrNull(defaultCharset: Charset): Charset? {
    // Entries are tried in sorted order and the first supported charset wins; "*" maps to the
    // default, and null means none matched.
    for (charset in parseAndSortHeader(get("Accept-Charset"))) {
        val name = charset.value
        if (name == "*") {
            return defaultCharset
        }
        if (Charset.isSupported(name)) {
            return Charset.forName(name)
        }
    }
    return null
}
