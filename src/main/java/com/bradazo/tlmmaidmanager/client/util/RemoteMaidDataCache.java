package com.bradazo.tlmmaidmanager.client.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client-side cache for remote maid NBT data.
 * <p>
 * When rendering the UI, a temporary EntityMaid is constructed from this
 * cached NBT data.
 */
public final class RemoteMaidDataCache {

    /** Maximum number of cached maid entries */
    private static final int MAX_ENTRIES = 64;

    /**
     * Both maps are cleared together, so a UUID is only resolved through an entity id that was
     * stored in the same run of the cache.
     */
    private static final Map<Integer, Entry> CACHE = new HashMap<>();
    private static final Map<UUID, Integer> UUID_TO_ID = new HashMap<>();

    private record Entry(int entityId, UUID maidUuid, CompoundTag nbt) {}

    private RemoteMaidDataCache() {}

    /**
     * Store the NBT data for a remote maid.
     */
    public static void put(int entityId, UUID maidUuid, CompoundTag nbt) {
        // When the cache is full and a new entity id arrives, everything is dropped rather than
        // one entry being evicted. Re-putting an id that is already cached never triggers the
        // clear.
        if (CACHE.size() >= MAX_ENTRIES && !CACHE.containsKey(entityId)) {
            CACHE.clear();
            UUID_TO_ID.clear();
        }
        CACHE.put(entityId, new Entry(entityId, maidUuid, nbt));
        // A later put for the same UUID under a different entity id redirects UUID lookups to the
        // new id.
        UUID_TO_ID.put(maidUuid, entityId);
    }

    /**
     * Create a temporary EntityMaid proxy from cached NBT data.
     */
    @Nullable
    public static EntityMaid createProxy(Level level, int entityId) {
        Entry entry = CACHE.get(entityId);
        if (entry == null) {
            return null;
        }
        return buildProxy(level, entry);
    }

    /**
     * Create a temporary EntityMaid proxy from cached NBT data by UUID.
     */
    @Nullable
    public static EntityMaid createProxyByUuid(Level level, UUID maidUuid) {
        // The UUID lookup goes through the entity id, so the entry found is whatever is currently
        // stored under that id.
        Integer entityId = UUID_TO_ID.get(maidUuid);
        if (entityId == null) {
            return null;
        }
        Entry entry = CACHE.get(entityId);
        if (entry == null) {
            return null;
        }
        return buildProxy(level, entry);
    }

    @Nullable
    private static EntityMaid buildProxy(Level level, Entry entry) {
        // Entity creation can return null, and then no proxy is built.
        EntityMaid maid = InitEntities.MAID.get().create(level);
        if (maid == null) {
            return null;
        }
        // Any failure while loading the NBT is logged and gives null, so callers must handle a
        // missing proxy.
        try {
            // Load NBT data onto the entity
            maid.readAdditionalSaveData(entry.nbt().copy());
            // Ensure the maid has the correct UUID and entity ID
            maid.setUUID(entry.maidUuid());
            // The id is set after loading so the proxy matches the remote entity it stands for.
            maid.setId(entry.entityId());
            return maid;
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to build proxy maid {} for UI rendering", entry.maidUuid(), e);
            return null;
        }
    }

    /**
     * Clear the cache (on login).
     */
    public static void onPlayerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Cached entries from an earlier session would carry entity ids that no longer apply.
        CACHE.clear();
        UUID_TO_ID.clear();
    }
}
