/*
 * Immutable value summarising the settings in a snapshot: counts of assistants, providers,
 * lorebooks and quick messages, plus the current assistant's name. equals and hashCode use all
 * five fields, and toString lists them in field order.
 */
package me.quanebex.rikkahub.data.snapshot;

public final class SnapshotPreviewSettingsSummary {
    public final int assistantCount;
    public final int providerCount;
    public final int lorebookCount;
    public final int quickMessageCount;

    public final String currentAssistantName;

    /**
     * The name comes first here, before the four counts, even though the fields declare it last.
     * Positional callers must follow this signature, because swapping two of the int arguments
     * still compiles.
     */
    public SnapshotPreviewSettingsSummary(String currentAssistantName, int assistantCount, int providerCount, int lorebookCount, int quickMessageCount) {
        this.assistantCount = assistantCount;
        this.providerCount = providerCount;
        this.lorebookCount = lorebookCount;
        this.quickMessageCount = quickMessageCount;
        this.currentAssistantName = currentAssistantName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SnapshotPreviewSettingsSummary)) {
            return false;
        }
        SnapshotPreviewSettingsSummary that = (SnapshotPreviewSettingsSummary) o;
        // The four counts are checked first and the name last. The name comparison throws
        // NullPointerException only if this instance's name is null and every count matched.
        return this.assistantCount == that.assistantCount && this.providerCount == that.providerCount && this.lorebookCount == that.lorebookCount && this.quickMessageCount == that.quickMessageCount && this.currentAssistantName.equals(that.currentAssistantName);
    }

    @Override
    public int hashCode() {
        // The hash follows field order and ends with the name, not constructor order. Example:
        // counts 1,0,0,0 and a name hashing to 0 give 1*31*31*31*31 = 923521.
        int result = Integer.hashCode(this.assistantCount);
        result = result * 31 + Integer.hashCode(this.providerCount);
        result = result * 31 + Integer.hashCode(this.lorebookCount);
        result = result * 31 + Integer.hashCode(this.quickMessageCount);
        return result * 31 + this.currentAssistantName.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SnapshotPreviewSettingsSummary(assistantCount=");
        builder.append(this.assistantCount);
        builder.append(", providerCount=");
        builder.append(this.providerCount);
        builder.append(", lorebookCount=");
        builder.append(this.lorebookCount);
        builder.append(", quickMessageCount=");
        builder.append(this.quickMessageCount);
        builder.append(", currentAssistantName=");
        builder.append(this.currentAssistantName);
        builder.append(")");
        return builder.toString();
    }
}
