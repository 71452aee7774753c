/*
 * Each branch computes the export file name from state.serializer and state.data when clicked, not
 * when the handler is built, so the name reflects the data current at that moment. The callback is
 * always invoked last.
 */
package me.quanebex.rikkahub.ui.components.ui

import io.ktor.http.content.`MultipartKt$asFlow$1`

import kotlinx.coroutines.JobKt

import me.quanebex.rikkahub.data.export.ExporterState

// classId 0 opens the document launcher with the export file name, otherwise the export runs in the state's scope.
class ExportKtExternalSyntheticLambda4(
    @JvmField val state: ExporterState,
    @JvmField val function: Function0<*>,
    @JvmField val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val exportFileName = state.serializer.getExportFileName(state.data)
                state.createDocumentLauncher.launch(exportFileName)
                function.invoke()
                return unit
            }
            else -> {
                val exportFileName = state.serializer.getExportFileName(state.data)
                JobKt.`launch$default`(state.scope, null, null,
                    `MultipartKt$asFlow$1`(state, exportFileName, null, 18), 3)
                // launch returns at once, so function runs while the coroutine started above may
                // still be working.
                function.invoke()
                return unit
            }
        }
    }
}
