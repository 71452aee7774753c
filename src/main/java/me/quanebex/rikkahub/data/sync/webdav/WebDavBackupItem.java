/*
 * Immutable value describing one backup entry by href, display name, size and last-modified
 * Instant. equals, hashCode and toString all cover the four fields, so entries that differ only in
 * timestamp or size are distinct.
 */
package me.quanebex.rikkahub.data.sync.webdav;

import java.time.Instant;

public final class WebDavBackupItem {
    public final String href;

    public final String displayName;
    public final long size;

    public final Instant lastModified;

    public WebDavBackupItem(String href, String displayName, long size, Instant lastModified) {
        this.href = href;
        this.displayName = displayName;
        this.size = size;
        this.lastModified = lastModified;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebDavBackupItem)) {
            return false;
        }
        WebDavBackupItem webDavBackupItem = (WebDavBackupItem) other;
        // href, displayName and lastModified are compared with equals and size by value. A null
        // href, displayName or lastModified on this instance can throw NullPointerException.
        return this.href.equals(webDavBackupItem.href) && this.displayName.equals(webDavBackupItem.displayName) && this.size == webDavBackupItem.size && this.lastModified.equals(webDavBackupItem.lastModified);
    }

    public int hashCode() {
        // Uses the 31-multiplier fold in field order. Example: href hash 2 and all others 0 give
        // 2*31*31*31 = 59582.
        int result = this.href.hashCode();
        result = result * 31 + this.displayName.hashCode();
        result = result * 31 + Long.hashCode(this.size);
        return result * 31 + this.lastModified.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebDavBackupItem(href=");
        sb.append(this.href);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", lastModified=");
        sb.append(this.lastModified);
        sb.append(")");
        return sb.toString();
    }
}
