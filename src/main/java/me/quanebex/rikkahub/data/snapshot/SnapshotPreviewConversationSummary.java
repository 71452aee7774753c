/*
 * Immutable value holding the preview figures for one conversation in a snapshot: id, title,
 * update time, message count and character-card count. equals, hashCode and toString all cover the
 * same five fields, so two summaries with equal fields compare equal and hash alike. This lets
 * them serve as set members or map keys.
 */
package me.quanebex.rikkahub.data.snapshot;

public final class SnapshotPreviewConversationSummary {
    public final String id;
    public final String title;
    public final long updateAt;
    public final int messageCount;
    public final int characterCardCount;

    public SnapshotPreviewConversationSummary(String id, String title, long updateAt, int messageCount, int characterCardCount) {
        this.id = id;
        this.title = title;
        this.updateAt = updateAt;
        this.messageCount = messageCount;
        this.characterCardCount = characterCardCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SnapshotPreviewConversationSummary)) {
            return false;
        }
        SnapshotPreviewConversationSummary snapshotPreviewConversationSummary = (SnapshotPreviewConversationSummary) other;
        // id and title are compared with equals, so a null id or title on this instance throws
        // NullPointerException. The three numeric fields compare by value.
        return this.id.equals(snapshotPreviewConversationSummary.id) && this.title.equals(snapshotPreviewConversationSummary.title) && this.updateAt == snapshotPreviewConversationSummary.updateAt && this.messageCount == snapshotPreviewConversationSummary.messageCount && this.characterCardCount == snapshotPreviewConversationSummary.characterCardCount;
    }

    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so reordering these lines
        // changes every hash. Example: id hash 1, title hash 2 and all numbers 0 give 1*31+2=33,
        // then 33*31=1023, 1023*31=31713 and 31713*31=983103.
        int result = this.id.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + Long.hashCode(this.updateAt);
        result = result * 31 + Integer.hashCode(this.messageCount);
        return result * 31 + Integer.hashCode(this.characterCardCount);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SnapshotPreviewConversationSummary(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", updateAt=");
        sb.append(this.updateAt);
        sb.append(", messageCount=");
        sb.append(this.messageCount);
        sb.append(", characterCardCount=");
        sb.append(this.characterCardCount);
        sb.append(")");
        return sb.toString();
    }
}
