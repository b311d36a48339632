// Stand-in for Sable's SubLevelObserver (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

public interface SubLevelObserver {
    /** Called after the sub-level left its container (for UNLOADED its pointer is already set). */
    void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason);
}
