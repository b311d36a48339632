// Stand-in for Sable companion's view of a sub-level (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import java.util.UUID;

public interface SubLevelAccess {
    UUID getUniqueId();

    Pose3dc logicalPose();
}
