/*
 * Builds a table, once at class initialization, that turns SafetySnapshotSourceType ordinals into
 * the case numbers 1 through 6 read by switch statements. Any slot not assigned stays 0, which
 * matches no numbered case.
 */
package me.quanebex.rikkahub.data.snapshot;

public abstract class SafetySnapshotServiceKt$WhenMappings {
    // Maps each source type's ordinal to its case index in switches over SafetySnapshotSourceType.
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SafetySnapshotSourceType.values().length];
        // Each assignment sits in its own try. If a constant is missing at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0 and the later constants are still
        // mapped.
        try {
            mapping[SafetySnapshotSourceType.WebDavRestore.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SafetySnapshotSourceType.S3Restore.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SafetySnapshotSourceType.LocalBackupImport.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SafetySnapshotSourceType.ChatboxImport.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SafetySnapshotSourceType.CherryStudioImport.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SafetySnapshotSourceType.SafetySnapshotRestore.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
