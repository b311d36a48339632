// Stand-in for Sable's SubLevelRemovalReason (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    /** Saved into its holding map; it can come back. */
    UNLOADED,
    /** Gone for good. */
    REMOVED
}
