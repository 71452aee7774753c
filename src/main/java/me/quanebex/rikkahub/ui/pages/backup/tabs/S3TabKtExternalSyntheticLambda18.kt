/*
 * Renders a backup status card from the captured title, subtitle and message. classId 0 uses the
 * S3 tab's BackupStatusCard, and any other value uses the WebDav tab's.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class S3TabKtExternalSyntheticLambda18(
    private val title: String,
    unused: Int,
    private val subtitle: String,
    private val message: String,
    private val classId: Int,
) :
    Function2<Any?, Any?, Unit> {
    public override fun invoke(p1: Any?, p2: Any?) {
        // p1 must be a GapComposer, or the cast throws; p2 is not read.
        val composer = p1 as GapComposer
        when (classId) {
        0 -> {
            S3TabKt.BackupStatusCard(title, subtitle, message, composer, Updater.updateChangedFlags(1))
        }
        else -> {
            WebDavTabKt.BackupStatusCard(title, subtitle, message, composer, Updater.updateChangedFlags(1))
        }
        }
    }
}
