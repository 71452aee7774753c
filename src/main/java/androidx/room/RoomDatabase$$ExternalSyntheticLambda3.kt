/*
 * Turns the no-argument function `f$0` into a one-argument function whose behavior `$r8$classId`
 * picks. Several ids cast the argument and then set a value taken from `f$0` on it, such as a
 * layer alpha, a draw color, a progress value or a log message. Other ids only cast the argument
 * and call `f$0`. Ids 0, 2, 3, 14, 15 and 16 return what `f$0` returns, and every other id returns
 * Unit.
 */
package androidx.room

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.material3.internal.`TextFieldImplKt$$ExternalSyntheticLambda20`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.unit.Density
import androidx.sqlite.SQLiteConnection

import io.github.oshai.kotlinlogging.KLoggingEventBuilder
import io.ktor.server.application.ApplicationCallPipeline

import me.quanebex.hugeicons.stroke.toStringSafe

/**
 * In each branch that casts, the cast runs first, so an argument of the wrong type throws before
 * `f$0` is called.
 */
class `RoomDatabase$$ExternalSyntheticLambda3`(@JvmField val `$r8$classId`: Int, @JvmField val `f$0`: Function0<Any?>) :
    Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // This is the shared return value for every branch that falls out of the when.
        val unit = Unit
        when (`$r8$classId`) {
            0 -> {
                obj as SQLiteConnection
                return this.`f$0`.invoke()
            }
            1 -> {
                obj as PointerInputChange
                this.`f$0`.invoke()
            }
            2 -> {
                obj as Density
                return this.`f$0`.invoke() as Offset
            }
            3 -> {
                obj as Density
                return this.`f$0`.invoke() as Offset
            }
            4 -> {
                obj as ReusableGraphicsLayerScope
                // Whatever Number `f$0` yields becomes the layer alpha after conversion with
                // toFloat.
                obj.alpha = (this.`f$0`.invoke() as Number).toFloat()
            }
            5 -> {
                obj as ReusableGraphicsLayerScope
                obj.alpha = (this.`f$0`.invoke() as Number).toFloat()
            }
            6 -> {
                obj as DrawScope
                obj.drawRect(color = this.`f$0`.invoke()  as Color)
            }
            7 -> {
                obj as Throwable
                this.`f$0`.invoke()
            }
            8 -> {
                obj as SemanticsPropertyReceiver
                var f: Float = this.`f$0`.invoke() as Float
                // NaN is replaced by 0 so that the range info never carries NaN; the range is 0 to
                // 1 with 0 steps.
                if (f.isNaN()) {
                    f = 0.0.toFloat()
                }
                obj.progressBarRangeInfo = ProgressBarRangeInfo(f, 0.0f..1.0f, 0)
            }
            9 -> {
                obj as SemanticsPropertyReceiver
                var f2: Float = this.`f$0`.invoke() as Float
                if (f2.isNaN()) {
                    f2 = 0.0.toFloat()
                }
                obj.progressBarRangeInfo = ProgressBarRangeInfo(f2, 0.0f..1.0f, 0)
            }
            0xa -> {
                obj as Offset
                this.`f$0`.invoke()
            }
            0xc -> {
                obj as KLoggingEventBuilder
                // The message comes from `f$0` through toStringSafe, and any cause is cleared.
                obj.message = toStringSafe(this.`f$0`)
                obj.cause = null
            }
            0xd -> {
                obj as KLoggingEventBuilder
                obj.message = toStringSafe(this.`f$0`)
                obj.cause = null
            }
            0xb -> {
                obj as KLoggingEventBuilder
                obj.message = toStringSafe(this.`f$0`)
                obj.cause = null
            }
            0xe -> {
                obj as ApplicationCallPipeline
                return this.`f$0`.invoke( )
            }
            0xf -> {
                obj as ApplicationCallPipeline
                return this.`f$0`.invoke( )
            }
            0x10 -> {
                // This is the only branch without a cast, so it accepts any argument, including
                // null.
                return this.`f$0`.invoke( )
            }
            else -> {
                obj as LazyListIntervalContent
                // Adds one item to the list content, with a composable that wraps `f$0`; `f$0`
                // itself is not called here.
                obj.item(content = ComposableLambdaImpl(`TextFieldImplKt$$ExternalSyntheticLambda20`(4, this.`f$0`), true, -650864573))
            }
        }
        return unit
    }
}
