/*
 * Immutable value describing one backup entry by key, display name, size and last-modified
 * Instant. equals and hashCode cover all four fields, so two listings of the same entry are equal
 * only if their size and timestamp also match.
 */
package me.quanebex.rikkahub.data.sync;

import java.time.Instant;

public final class S3BackupItem {
    public final String key;

    public final String displayName;
    public final long size;

    public final Instant lastModified;

    public S3BackupItem(String key, String displayName, long size, Instant lastModified) {
        this.key = key;
        this.displayName = displayName;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof S3BackupItem)) {
            return false;
        }
        S3BackupItem that = (S3BackupItem) other;
        // key, displayName and lastModified use equals, so a null key, displayName or lastModified
        // on this instance can throw NullPointerException. The size compares by value.
        return this.key.equals(that.key) && this.displayName.equals(that.displayName) && this.size == that.size && this.lastModified.equals(that.lastModified);
    }

    public int hashCode() {
        // Uses the same 31-multiplier fold in field order as equals. Example: key hash 1 and all
        // other parts 0 give 1*31*31*31 = 29791.
        int result = this.key.hashCode();
        result = result * 31 + this.displayName.hashCode();
        result = result * 31 + Long.hashCode(this.size);
        return result * 31 + this.lastModified.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("S3BackupItem(key=");
        builder.append(this.key);
        builder.append(", displayName=");
        builder.append(this.displayName);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", lastModified=");
        builder.append(this.lastModified);
        builder.append(")");
        return builder.toString();
    }
}
