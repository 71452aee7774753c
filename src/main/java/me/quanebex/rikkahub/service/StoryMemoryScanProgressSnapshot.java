/*
 * Immutable snapshot of a scan's progress: chunk and message counters, the current chunk, a
 * resumable flag and a failed-chunk count. The masked constructor substitutes defaults for the
 * last two values and then delegates to the full constructor, which alone assigns the fields.
 * equals checks all seven fields, and toString prints them in the same order.
 */
package me.quanebex.rikkahub.service;

import androidx.camera.camera2.pipe.CameraId$$ExternalSyntheticOutline0;

public final class StoryMemoryScanProgressSnapshot {
    public final int completedChunks;
    public final int totalChunks;
    public final int completedMessages;
    public final int totalMessages;
    public final int currentChunk;
    /**
     * isResumable is declared before failedChunks, and equals and toString follow that order. The
     * full constructor, however, takes failedChunks first.
     */
    public final boolean isResumable;
    public final int failedChunks;

    // Bits set in mask leave failedChunks (0x40) or isResumable (0x20) at their defaults.
    public StoryMemoryScanProgressSnapshot(
            int completedChunks, int totalChunks, int completedMessages, int totalMessages,
            int currentChunk, boolean isResumable, int failedChunks, int mask) {
        // The masked constructor takes isResumable before failedChunks, but the full constructor
        // takes them the other way round, so the two are swapped here. Example: mask 0x60 yields
        // failedChunks 0 and isResumable false whatever was passed. Mask 0x20 keeps the passed
        // failedChunks but forces isResumable false. Mask 0 keeps both.
        this(completedChunks, totalChunks, completedMessages, totalMessages, currentChunk,
                (mask & 0x40) != 0 ? 0 : failedChunks,
                (mask & 0x20) != 0 ? false : isResumable);
    }

    /**
     * Only this constructor assigns the fields. Note its parameter order: failedChunks comes
     * before isResumable.
     */
    public StoryMemoryScanProgressSnapshot(
            int completedChunks, int totalChunks, int completedMessages, int totalMessages,
            int currentChunk, int failedChunks, boolean isResumable) {
        this.completedChunks = completedChunks;
        this.totalChunks = totalChunks;
        this.completedMessages = completedMessages;
        this.totalMessages = totalMessages;
        this.currentChunk = currentChunk;
        this.isResumable = isResumable;
        this.failedChunks = failedChunks;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StoryMemoryScanProgressSnapshot(completedChunks=");
        sb.append(this.completedChunks);
        sb.append(", totalChunks=");
        sb.append(this.totalChunks);
        sb.append(", completedMessages=");
        sb.append(this.completedMessages);
        sb.append(", totalMessages=");
        sb.append(this.totalMessages);
        sb.append(", currentChunk=");
        sb.append(this.currentChunk);
        sb.append(", isResumable=");
        sb.append(this.isResumable);
        sb.append(", failedChunks=");
        sb.append(this.failedChunks);
        sb.append(")");
        return sb.toString();
    }

    public int hashCode() {
        // Seeds the hash with completedChunks*31. Each later line passes the running value and the
        // next field to CameraId$$ExternalSyntheticOutline0.m. failedChunks is added last, with no
        // final multiply.
        int hash = Integer.hashCode(this.completedChunks) * 31;
        int hash2 = CameraId$$ExternalSyntheticOutline0.m(this.totalChunks, hash, 31);
        int hash3 = CameraId$$ExternalSyntheticOutline0.m(this.completedMessages, hash2, 31);
        int hash4 = CameraId$$ExternalSyntheticOutline0.m(this.totalMessages, hash3, 31);
        int hash5 = CameraId$$ExternalSyntheticOutline0.m(this.currentChunk, hash4, 31);
        // Here the running value comes before the 31 and the boolean goes last, unlike the int
        // calls above. Keep this argument order when editing.
        int hash6 = CameraId$$ExternalSyntheticOutline0.m(hash5, 31, this.isResumable);
        return Integer.hashCode(this.failedChunks) + hash6;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StoryMemoryScanProgressSnapshot)) {
            return false;
        }
        StoryMemoryScanProgressSnapshot snapshot =
                (StoryMemoryScanProgressSnapshot) other;
        // Fields are checked in declaration order, and the first mismatch returns false. Only when
        // all seven match does the method return true.
        if (this.completedChunks != snapshot.completedChunks) {
            return false;
        }
        if (this.totalChunks != snapshot.totalChunks) {
            return false;
        }
        if (this.completedMessages != snapshot.completedMessages) {
            return false;
        }
        if (this.totalMessages != snapshot.totalMessages) {
            return false;
        }
        if (this.currentChunk != snapshot.currentChunk) {
            return false;
        }
        if (this.isResumable != snapshot.isResumable) {
            return false;
        }
        return this.failedChunks == snapshot.failedChunks;
    }
}
