/*
 * Adapts one untyped function to many call sites, with classId, fixed at construction, choosing
 * how invoke treats its argument and result. invoke casts p0 to the type its branch expects, then
 * calls function, passes function on to a constructor, or adds extra work before or after the
 * call. Most branches return Unit and drop function's result. Any classId outside 0 to 28 falls
 * through to the last branch.
 */
package androidx.room

import androidx.compose.foundation.GestureNode
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.runtime.snapshots.lock
import androidx.compose.runtime.snapshots.openSnapshots
import androidx.compose.ui.node.TraversableNode
import androidx.sqlite.SQLiteStatement

import dynamiccolor.DynamicColor
import dynamiccolor.DynamicScheme

import io.ktor.server.plugins.compression.CompressionEncoderBuilder

import java.io.File

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.registry.ModelRegistry
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.search.SearchServiceOptions

// Shared lambda class; classId selects which wrapped behaviour runs.
@Suppress("UNCHECKED_CAST")
public class RoomRawQueryExternalSyntheticLambda0(
    val classId: Int,
    val function: (Any?) -> Any?,
) : (Any?) -> Any? {
    /**
     * Every cast happens before function runs, so an argument of the wrong type throws
     * ClassCastException and function is never called.
     */
    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> {
            // function receives a BindOnlySQLiteStatement built from the statement and 0, not the
            // statement itself.
            function(BindOnlySQLiteStatement(p0 as SQLiteStatement, 0))
            Unit
        }
        // Along with branches 2, 5, 6 and 7, this branch returns function's own result instead of
        // Unit.
        1 -> function(p0 as Long)
        2 -> {
            val gestureNode = p0 as TraversableNode
            // A node that is not a GestureNode is treated as an error rather than skipped.
            if (gestureNode is GestureNode) {
                val connection = gestureNode.gestureConnection
                // A missing connection counts as true without calling function; otherwise function
                // must return a Boolean or the cast throws.
                if (connection == null) true else function(connection) as Boolean
            } else {
                throw IllegalStateException("Node is not a GestureNode instance")
            }
        }
        // function is not called here but passed into the new state as its (DrawerValue) ->
        // Boolean argument, so invoke returns the state object; branch 4 does the same for
        // SwipeToDismissBoxState.
        3 -> DrawerState(p0 as DrawerValue, function as (DrawerValue) -> Boolean)
        4 -> SwipeToDismissBoxState(p0 as SwipeToDismissBoxValue, function as (SwipeToDismissBoxValue) -> Boolean)
        5 -> {
            // function builds the snapshot from the id set; its id is then recorded in the shared
            // openSnapshots set under lock, reassigning the set returned by set().
            val snapshot = function(p0 as SnapshotIdSet) as Snapshot
            synchronized(lock) {
                openSnapshots = openSnapshots.set(snapshot.snapshotId)
            }
            snapshot
        }
        6 -> {
            val scheme = p0 as DynamicScheme
            // A null color gives a tone of 50.0 instead of calling getTone.
            val color = function(scheme) as DynamicColor?
            if (color != null) color.getTone(scheme) else 50.0
        }
        // function gets the file's path string, not the File.
        7 -> function((p0 as File).path) as Boolean
        8 -> {
            val builder = p0 as CompressionEncoderBuilder
            // The 0.9 priority is set before function runs, so function can still override it.
            builder.priority = 0.9
            function(builder)
            Unit
        }
        9 -> {
            function(p0 as Assistant)
            Unit
        }
        10 -> {
            function(p0 as Int)
            Unit
        }
        11 -> {
            function(p0 as String)
            Unit
        }
        12 -> {
            function(p0 as Model)
            Unit
        }
        13 -> {
            val model = p0 as Model
            // function receives a copy of the model whose modalities and abilities come from
            // registry lookups by modelId, not the model as passed in.
            function(
                model.copy(
                    inputModalities = ModelRegistry.MODEL_INPUT_MODALITIES.getData(model.modelId),
                    outputModalities = ModelRegistry.MODEL_OUTPUT_MODALITIES.getData(model.modelId),
                    abilities = ModelRegistry.MODEL_ABILITIES.getData(model.modelId),
                )
            )
            Unit
        }
        14 -> {
            // Branches 12, 14 and 15 are identical: cast to Model, call, return Unit.
            function(p0 as Model)
            Unit
        }
        15 -> {
            function(p0 as Model)
            Unit
        }
        16 -> {
            function(p0 as ProviderSetting)
            Unit
        }
        17 -> {
            // Branches 17 to 28 and the else branch each cast to one options subtype, call
            // function and return Unit.
            function(p0 as SearchServiceOptions.TavilyOptions)
            Unit
        }
        18 -> {
            function(p0 as SearchServiceOptions.JinaOptions)
            Unit
        }
        19 -> {
            function(p0 as SearchServiceOptions.BochaOptions)
            Unit
        }
        20 -> {
            function(p0 as SearchServiceOptions.RikkaHubOptions)
            Unit
        }
        21 -> {
            function(p0 as SearchServiceOptions.GrokOptions)
            Unit
        }
        22 -> {
            function(p0 as SearchServiceOptions.TinyfishOptions)
            Unit
        }
        23 -> {
            function(p0 as SearchServiceOptions.CustomJsOptions)
            Unit
        }
        24 -> {
            function(p0 as SearchServiceOptions.ExaOptions)
            Unit
        }
        25 -> {
            function(p0 as SearchServiceOptions.ZhipuOptions)
            Unit
        }
        26 -> {
            function(p0 as SearchServiceOptions.SearXNGOptions)
            Unit
        }
        27 -> {
            function(p0 as SearchServiceOptions.LinkUpOptions)
            Unit
        }
        28 -> {
            function(p0 as SearchServiceOptions.BraveOptions)
            Unit
        }
        else -> {
            // Any unlisted classId, negative ones included, ends here, so p0 must then be a
            // MetasoOptions or the cast throws.
            function(p0 as SearchServiceOptions.MetasoOptions)
            Unit
        }
    }
}
