/*
 * Acts as a two-argument callback that draws one of two provider lists. It uses the settings, the
 * click and change handlers and the modifier it captured at construction.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.Unit
import me.quanebex.rikkahub.data.datastore.Settings

// Recomposes the TTS provider list (classId 0) or the ASR provider list (any other value).
internal class SpeechProviderListBody(
    private val settings: Settings,
    private val onItemClick: Function1<*, *>,
    private val onItemChange: Function1<*, *>,
    private val modifier: Modifier,
    flags: Int,
    private val classId: Int,
): Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        // Only the first argument is used, and it must be a GapComposer or the cast throws
        // ClassCastException.
        val composer = p1 as GapComposer
        when (classId) {
        // Both branches pass the same captured values, so the chosen list depends only on classId.
        0 -> TTSProviderList(settings, onItemClick, onItemChange, modifier,
                composer, Updater.updateChangedFlags(385))
        else -> ASRProviderList(settings, onItemClick, onItemChange, modifier,
                composer, Updater.updateChangedFlags(385))
        }
    }
}
