package com.bradazo.tlmmaidmanager.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Cross-dimension entity id lookup. {@code Level.getEntity(id)} only sees the level it's called on, so on a
 * miss we scan every level on the server (one lookup per level).
 */
public final class RemoteEntityLookup {

    private RemoteEntityLookup() {}

    /**
     * Find the entity with {@code entityId}, checking {@code level} first (cheap), then every level on the
     * server. Returns null if it can't be found anywhere (or if {@code level} itself is client-side and the
     * id isn't in it — cross-dim lookup requires a {@link ServerLevel}).
     */
    public static Entity findAcrossLevels(Level level, int entityId) {
        Entity entity = level.getEntity(entityId);
        if (entity != null) return entity;

        // Only a ServerLevel can reach the other levels. On a client level, a miss in the level
        // itself ends here with null.
        if (level instanceof ServerLevel serverLevel) {
            // The starting level is looked up again in this loop. That repeat lookup misses again,
            // so it never changes the result.
            for (ServerLevel l : serverLevel.getServer().getAllLevels()) {
                Entity e = l.getEntity(entityId);
                if (e != null) return e;
            }
        }
        return null;
    }
}
