/*
 * Groups a snapshot item, full settings with their summary, and lists of conversation summaries,
 * card summaries and lorebooks into one value; unlike SafetySnapshotSummary it carries no
 * serialization annotation.
 */
package me.quanebex.rikkahub.data.snapshot

import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Lorebook

data class SnapshotPreviewPayload(
    val snapshot: SafetySnapshotItem,
    val settings: Settings,
    val settingsSummary: SnapshotPreviewSettingsSummary,
    val conversations: List<SnapshotPreviewConversationSummary>,
    val characterCards: List<SnapshotPreviewCharacterCardSummary>,
    val lorebooks: List<Lorebook>,
)
