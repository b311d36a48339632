package com.bradazo.tlmmaidmanager.util;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTamedEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Global maid index by OwnerUUID.
 *
 * <p>Maids are indexed when they join the world, and the index is lazily rebuilt by scanning
 * {@link net.minecraft.server.MinecraftServer#getAllLevels()}.
 *
 * <p>Usage:
 * <ul>
 *   <li>{@link #getOwnedMaids(ServerPlayer)} returns maids owned by the player in all dimensions.</li>
 *   <li>{@link #getOwnedMaids(ServerPlayer, ServerLevel)} returns maids owned by the player in a
 *       specific dimension (or all dimensions when null).</li>
 * </ul>
 */
public final class MaidIndex {

    /** Owner UUID -> set of live maids. */
    private static final Map<UUID, Set<EntityMaid>> OWNER_MAIDS = new ConcurrentHashMap<>();

    /** Maid UUID -> owner UUID (for quick removal). */
    private static final Map<UUID, UUID> MAID_OWNER = new ConcurrentHashMap<>();

    /** Lazy scan timestamps from {@link ServerLevel#getServer()} tick counter. */
    private static final Map<UUID, Long> LAST_RECONCILE = new ConcurrentHashMap<>();

    /**
     * Values are in server ticks at 20 per second. A lazy rescan happens at most once per 60 ticks
     * for each owner.
     */
    private static final long RECONCILE_INTERVAL = 60; // 3 seconds
    /**
     * Shorter than RECONCILE_INTERVAL. After a scan at tick 100, a forced scan may run at tick
     * 140, but a lazy one only at tick 160.
     */
    private static final long FORCE_RECONCILE_INTERVAL = 40; // 2 seconds

    private MaidIndex() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        // Only the server keeps the index. Client-side maids are never added.
        if (maid.level().isClientSide) {
            return;
        }
        UUID owner = maid.getOwnerUUID();
        // Untamed maids are not indexed until onMaidTamed or a reconcile picks them up.
        if (owner == null) {
            return;
        }
        add(owner, maid);
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.level().isClientSide) {
            return;
        }
        remove(maid);
    }

    /**
     * Best-effort tame registration. If the maid changes owner after joining the world,
     * we re-register the maid under the new owner.
     */
    @SubscribeEvent
    public static void onMaidTamed(MaidTamedEvent event) {
        EntityMaid maid = event.getMaid();
        if (maid.level().isClientSide) {
            return;
        }
        UUID owner = maid.getOwnerUUID();
        if (owner == null) {
            return;
        }
        // Removing first takes the maid out of any previous owner's set before it is filed under
        // the new one.
        remove(maid);
        add(owner, maid);
    }

    /** Maids owned by the player across all dimensions. */
    public static List<EntityMaid> getOwnedMaids(ServerPlayer player) {
        return getOwnedMaids(player.getUUID(), player.serverLevel(), null);
    }

    /**
     * Maids owned by the player in a specific dimension (can be remote), or all dimensions when null.
     */
    public static List<EntityMaid> getOwnedMaids(ServerPlayer player, @Nullable ServerLevel dimension) {
        return getOwnedMaids(player.getUUID(), player.serverLevel(), dimension);
    }

    /** Cross-dimension query without requiring a ServerPlayer instance. */
    public static List<EntityMaid> getOwnedMaids(UUID ownerUuid, ServerLevel anyLevel) {
        return getOwnedMaids(ownerUuid, anyLevel, null);
    }

    /** Find a maid by UUID. Checks the index first, then scans all dimensions. */
    @Nullable
    public static EntityMaid findMaidByUuid(ServerPlayer player, UUID uuid) {
        return findMaidByUuid(player, uuid, false);
    }

    /** Find a maid by UUID. If dimensionOnly is true, only scans the player's dimension. */
    @Nullable
    public static EntityMaid findMaidByUuid(ServerPlayer player, UUID uuid, boolean dimensionOnly) {
        // The index is tried first. For a cross-dimension query this may trigger a lazy reconcile.
        for (EntityMaid maid : getOwnedMaids(player, dimensionOnly ? player.serverLevel() : null)) {
            if (maid.getUUID().equals(uuid)) {
                return maid;
            }
        }
        // Full-world scan fallback
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            if (dimensionOnly && level != player.serverLevel()) {
                continue;
            }
            List<? extends EntityMaid> maids = level.getEntities(EntityMaid.TYPE,
                    m -> !m.isRemoved() && m.isOwnedBy(player) && m.getUUID().equals(uuid));
            if (!maids.isEmpty()) {
                return maids.getFirst();
            }
        }
        return null;
    }

    /** Force a reconcile for a player, throttled to FORCE_RECONCILE_INTERVAL ticks. */
    public static void forceReconcile(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getServer().getTickCount();
        Long last = LAST_RECONCILE.get(player.getUUID());
        // The timestamp is shared with maybeReconcile, so a forced scan also delays the next lazy
        // one.
        if (last != null && now - last < FORCE_RECONCILE_INTERVAL) {
            return;
        }
        reconcile(player.getUUID(), level);
    }

    private static List<EntityMaid> getOwnedMaids(UUID ownerUuid, ServerLevel anyLevel, @Nullable ServerLevel dimension) {
        // Reconciling before reading means the set can be fully replaced by a fresh scan.
        maybeReconcile(ownerUuid, anyLevel);
        Set<EntityMaid> set = OWNER_MAIDS.get(ownerUuid);
        if (set == null || set.isEmpty()) {
            return new ArrayList<>();
        }
        List<EntityMaid> out = new ArrayList<>(set.size());
        for (Iterator<EntityMaid> it = set.iterator(); it.hasNext(); ) {
            EntityMaid maid = it.next();
            // Stale entries are pruned while reading: maids that were removed, or whose owner
            // changed since they were indexed.
            if (maid.isRemoved() || !Objects.equals(ownerUuid, maid.getOwnerUUID())) {
                it.remove();
                MAID_OWNER.remove(maid.getUUID());
                continue;
            }
            if (dimension != null && maid.level() != dimension) {
                continue;
            }
            out.add(maid);
        }
        // Dropping the timestamp together with the empty set makes the next query rescan straight
        // away.
        if (set.isEmpty()) {
            OWNER_MAIDS.remove(ownerUuid);
            LAST_RECONCILE.remove(ownerUuid);
        }
        // A new list is returned on every call, so callers may modify it.
        return out;
    }

    private static void maybeReconcile(UUID ownerUuid, ServerLevel anyLevel) {
        long now = anyLevel.getServer().getTickCount();
        Long last = LAST_RECONCILE.get(ownerUuid);
        // Example: last scan at tick 100. Tick 159 skips the scan; tick 160 rescans.
        if (last != null && now - last < RECONCILE_INTERVAL) {
            return;
        }
        reconcile(ownerUuid, anyLevel);
    }

    /**
     * Rebuild the maid index for a specific owner by scanning all known levels.
     */
    private static void reconcile(UUID ownerUuid, ServerLevel anyLevel) {
        Set<EntityMaid> oldSet = OWNER_MAIDS.remove(ownerUuid);
        if (oldSet != null) {
            for (EntityMaid maid : oldSet) {
                // Reverse entries are cleared only if they still point at this owner. A maid
                // re-filed under another owner keeps its mapping.
                if (Objects.equals(ownerUuid, MAID_OWNER.get(maid.getUUID()))) {
                    MAID_OWNER.remove(maid.getUUID());
                }
            }
        }

        Set<EntityMaid> fresh = new HashSet<>();
        for (ServerLevel level : anyLevel.getServer().getAllLevels()) {
            List<? extends EntityMaid> maids = level.getEntities(EntityMaid.TYPE,
                    m -> !m.isRemoved() && Objects.equals(ownerUuid, m.getOwnerUUID()));
            fresh.addAll(maids);
        }
        // An owner with no maids gets no set, but the timestamp below still throttles repeat
        // scans.
        if (!fresh.isEmpty()) {
            OWNER_MAIDS.put(ownerUuid, fresh);
            for (EntityMaid maid : fresh) {
                MAID_OWNER.put(maid.getUUID(), ownerUuid);
            }
        }
        // The timestamp is stamped even when nothing was found.
        LAST_RECONCILE.put(ownerUuid, (long) anyLevel.getServer().getTickCount());
    }

    private static void add(UUID owner, EntityMaid maid) {
        UUID oldOwner = MAID_OWNER.put(maid.getUUID(), owner);
        // A maid moving from one owner to another is taken out of the old owner's set. An old set
        // left empty is dropped together with its timestamp.
        if (oldOwner != null && !oldOwner.equals(owner)) {
            Set<EntityMaid> oldSet = OWNER_MAIDS.get(oldOwner);
            if (oldSet != null) {
                oldSet.remove(maid);
                if (oldSet.isEmpty()) {
                    OWNER_MAIDS.remove(oldOwner);
                    LAST_RECONCILE.remove(oldOwner);
                }
            }
        }
        OWNER_MAIDS.computeIfAbsent(owner, k -> ConcurrentHashMap.newKeySet()).add(maid);
    }

    private static void remove(EntityMaid maid) {
        UUID owner = MAID_OWNER.remove(maid.getUUID());
        // A maid that was never indexed, or was already removed, is a no-op.
        if (owner == null) {
            return;
        }
        Set<EntityMaid> set = OWNER_MAIDS.get(owner);
        if (set != null) {
            set.remove(maid);
            if (set.isEmpty()) {
                OWNER_MAIDS.remove(owner);
                LAST_RECONCILE.remove(owner);
            }
        }
    }
}
