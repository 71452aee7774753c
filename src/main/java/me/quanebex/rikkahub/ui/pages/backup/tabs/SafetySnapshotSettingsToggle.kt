package me.quanebex.rikkahub.ui.pages.backup.tabs

import me.quanebex.rikkahub.ui.pages.backup.BackupVM

// Updates only the boolean safety snapshot setting: kind 0 turns it off, any other kind turns it on.
class SafetySnapshotSettingsToggle(
    private val vm: BackupVM,
    private val kind: Int,
) : () -> Unit {
    /**
     * Every kind other than 0, including negative values, turns the setting on.
     */
    override fun invoke() {
        when (kind) {
            0 -> vm.updateSafetySnapshotSettings(enabled = false)
            else -> vm.updateSafetySnapshotSettings(enabled = true)
        }
    }
}
