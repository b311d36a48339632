// Stand-in for Sable's EntitySubLevelUtil (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.api.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class EntitySubLevelUtil {
    private EntitySubLevelUtil() {
    }

    /** The entity stays where it is with no movement carried over (the host keeps no separate old position). */
    public static void setOldPosNoMovement(Entity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
    }
}
