package com.bradazo.tlmmaidmanager.compat.sable;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;
import com.mojang.serialization.Codec;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.LivingEntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Sable sublevel integration. Every public entry point checks {@link #isLoaded()} first.
 *
 * Two coordinate systems are involved and must not be mixed:
 *   * visible space: where a sublevel's blocks are seen in the world
 *   * plot-grid space: where the sublevel's blocks are actually stored
 * Sable's pose maps plot-grid -> visible:  visible = pose * plot.
 */
public final class SableCompatImpl {
    private SableCompatImpl() {}

    /** True if Sable is present. */
    public static boolean isLoaded() {
        return ModList.get().isLoaded("sable");
    }

    /**
     * Brings the maid to a work-block location. If the block belongs to a SubLevel (resolved live or
     * restored from the stored entry), the maid enters it at the block's plot point; otherwise the
     * caller teleports normally.
     */
    public static SableCompat.Result teleportMaidToWorkBlock(EntityMaid maid, ServerLevel level, BlockPos workBlockPos) {
        if (!isLoaded()) return SableCompat.Result.NORMAL;
        try {
            Vec3 visible = Vec3.atCenterOf(workBlockPos);
            Resolved resolved = resolveSubLevel(level, visible);
            if (resolved == null) {
                // Entries exist only for blocks recorded by onWorkBlockPlaced or endAssembly; the
                // stored entry lets an unloaded SubLevel be reloaded.
                WorkBlockSableData.Entry stored = WorkBlockSableData.get(level).get(entryKey(level, workBlockPos));
                if (stored != null) {
                    SubLevelAccess subLevel = restoreSubLevel(level, stored);
                    if (subLevel != null) {
                        enterAtPlotPoint(maid, level, subLevel, stored.point());
                        return SableCompat.Result.ENTERED;
                    }
                }
                // Refuse only when the block sits in the plot grid with no resolvable sublevel;
                // a block outside the grid is plain world and teleports normally.
                if (isInPlotGrid(level, visible)) {
                    TouhouLittleMaidManager.LOGGER.debug("Sable: work-block teleport refused at {} (inside plot grid, no resolvable sublevel)", workBlockPos);
                    return SableCompat.Result.FAILED_PLOT;
                }
                return SableCompat.Result.NORMAL;
            }
            enterAtPlotPoint(maid, level, resolved.subLevel(), resolved.plotPoint());
            return SableCompat.Result.ENTERED;
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Sable work-block teleport failed", e);
            return SableCompat.Result.FAILED_PLOT;
        }
    }

    /**
     * Summons the maid to the player. If the player stands on a SubLevel, the maid enters it at the
     * player's plot point; otherwise its SubLevel tracking is cleared and the caller teleports normally.
     */
    public static SableCompat.Result teleportMaidToPlayer(EntityMaid maid, ServerPlayer player) {
        if (!isLoaded()) return SableCompat.Result.NORMAL;
        try {
            ServerLevel level = player.serverLevel();
            // Resolve from the player's feet position.
            Vec3 playerPos = player.position();
            Resolved resolved = resolveSubLevel(level, playerPos);

            if (resolved != null) {
                enterAtPlotPoint(maid, level, resolved.subLevel(), resolved.plotPoint());
                return SableCompat.Result.ENTERED;
            }
            // Not on a sublevel: normal maid.
            clearTracking(maid);
            return SableCompat.Result.NORMAL;
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Sable summon failed", e);
            return SableCompat.Result.FAILED_PLOT;
        }
    }

    /**
     * Resolves a position to a SubLevel and projects its plot point to visible space via the pose
     * (visible = pose * plot). Returns null if it is not on a SubLevel (ordinary block).
     */
    @Nullable
    public static Vec3 getVisiblePos(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) return null;
        try {
            Resolved resolved = resolveSubLevel(level, Vec3.atCenterOf(pos));
            if (resolved == null) return null;
            return resolved.subLevel().logicalPose().transformPosition(resolved.plotPoint());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the block at this position sits inside Sable's plot grid. Ordinary world blocks return false.
     */
    public static boolean isPlotGridPos(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) return false;
        try {
            return isInPlotGrid(level, Vec3.atCenterOf(pos));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The visible-space position where a registered work block is currently shown: transformed
     * through the SubLevel's live pose when the SubLevel is loaded, otherwise the stored placeholder,
     * otherwise a live resolve. null if it cannot be resolved.
     */
    @Nullable
    public static Vec3 getWorkBlockVisiblePos(ServerLevel level, BlockPos keyPos) {
        if (!isLoaded()) return null;
        try {
            WorkBlockSableData.Entry entry = WorkBlockSableData.get(level).get(entryKey(level, keyPos));
            // Order: live pose first, then the placeholder while the SubLevel is unloaded, then a
            // live resolve of the key position.
            if (entry != null && entry.subLevelId() != null) {
                ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
                SubLevel subLevel = (container != null) ? container.getSubLevel(entry.subLevelId()) : null;
                if (subLevel != null) return subLevel.logicalPose().transformPosition(entry.point());
                if (entry.hasPlaceholder()) return entry.placeholder();
            }
            Resolved resolved = resolveSubLevel(level, Vec3.atCenterOf(keyPos));
            if (resolved == null) return null;
            return resolved.subLevel().logicalPose().transformPosition(resolved.plotPoint());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the player's named work-block entry at a position. Entries on a SubLevel are keyed by plot
     * position while the given position may be the visible one, so besides a direct lookup this
     * reverse-matches: entry -> visible pos -> block pos.
     */
    @Nullable
    public static WorkBlockData.Entry findWorkBlockByPos(ServerLevel level, BlockPos pos, ServerPlayer player) {
        WorkBlockData data = WorkBlockData.get(level);
        UUID ownerUuid = player.getUUID();

        // Direct hit (key stored as-is).
        WorkBlockData.Entry direct = data.getNamedEntry(level, pos, ownerUuid);
        if (direct != null) return direct;
        // The direct lookup works without Sable; only the plot and visible matching below need it.
        if (!isLoaded()) return null;

        try {
            String dim = level.dimension().location().toString();
            WorkBlockSableData subData = WorkBlockSableData.get(level);

            // Plot hit: the position is a tracked plot key; look up the entry at its visible position.
            WorkBlockSableData.Entry plotSub = subData.get(entryKey(level, pos));
            if (plotSub != null) {
                Vec3 visible = getWorkBlockVisiblePos(level, pos);
                if (visible != null) {
                    WorkBlockData.Entry viaVisible = data.getNamedEntry(level, BlockPos.containing(visible), ownerUuid);
                    if (viaVisible != null) return viaVisible;
                }
            }

            // Visible hit: match by comparing each entry's visible position or placeholder.
            for (WorkBlockData.Entry e : data.getNamedEntries(ownerUuid)) {
                if (!dim.equals(e.dimension())) continue;
                Vec3 visible = getWorkBlockVisiblePos(level, new BlockPos(e.x(), e.y(), e.z()));
                if (visible != null && BlockPos.containing(visible).equals(pos)) return e;
                WorkBlockSableData.Entry sub = subData.get(entryKey(level, new BlockPos(e.x(), e.y(), e.z())));
                // Matches a block whose SubLevel is unloaded by the placeholder recorded when it
                // was tracked.
                if (sub != null && BlockPos.containing(sub.placeholder()).equals(pos)) return e;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Like {@link #findWorkBlockByPos}, but over all of the player's entries rather than only named ones. */
    @Nullable
    public static WorkBlockData.Entry findAnyEntryByPos(ServerLevel level, BlockPos pos, ServerPlayer player) {
        WorkBlockData data = WorkBlockData.get(level);
        UUID ownerUuid = player.getUUID();
        WorkBlockData.Entry direct = data.getEntry(level, pos, ownerUuid);
        if (direct != null) return direct;
        if (!isLoaded()) return null;

        try {
            WorkBlockSableData subData = WorkBlockSableData.get(level);

            // Plot hit: the position is a tracked plot key; look up the entry at its visible position.
            WorkBlockSableData.Entry plotSub = subData.get(entryKey(level, pos));
            if (plotSub != null) {
                Vec3 visible = getWorkBlockVisiblePos(level, pos);
                if (visible != null) {
                    WorkBlockData.Entry viaVisible = data.getEntry(level, BlockPos.containing(visible), ownerUuid);
                    if (viaVisible != null) return viaVisible;
                }
            }

            String dim = level.dimension().location().toString();
            for (WorkBlockData.Entry e : data.getEntries(ownerUuid)) {
                if (!dim.equals(e.dimension())) continue;
                Vec3 visible = getWorkBlockVisiblePos(level, new BlockPos(e.x(), e.y(), e.z()));
                if (visible != null && BlockPos.containing(visible).equals(pos)) return e;
                WorkBlockSableData.Entry sub = subData.get(entryKey(level, new BlockPos(e.x(), e.y(), e.z())));
                if (sub != null && BlockPos.containing(sub.placeholder()).equals(pos)) return e;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a client list entry with the visible position, falling back to the stored coordinates if
     * resolution fails.
     */
    public static WorkBlockListPacket.Entry toListEntry(ServerLevel level, WorkBlockData.Entry e) {
        ServerLevel workLevel = resolveLevel(level, e.dimension());
        Vec3 visible = (workLevel != null) ? getWorkBlockVisiblePos(workLevel, new BlockPos(e.x(), e.y(), e.z())) : null;
        if (visible != null) {
            BlockPos v = BlockPos.containing(visible);
            return new WorkBlockListPacket.Entry(e.name(), e.dimension(), v.getX(), v.getY(), v.getZ());
        }
        // Fallback coordinates are the stored key, which for a SubLevel block are plot-grid
        // coordinates.
        return new WorkBlockListPacket.Entry(e.name(), e.dimension(), e.x(), e.y(), e.z());
    }

    private static ServerLevel resolveLevel(ServerLevel anyLevel, String dimension) {
        // null if no loaded level has this dimension id; the caller then sends the stored
        // coordinates.
        for (ServerLevel l : anyLevel.getServer().getAllLevels()) {
            if (l.dimension().location().toString().equals(dimension)) return l;
        }
        return null;
    }

    // ===================================================================================================
    // Work-block managed home follows the SubLevel's movement
    // -------------------------------------------------------------------------------------------------
    // Managed homes are persisted in WorkBlockManagedHomeData keyed by maid UUID. On server tick the work
    // block's current visible position is recomputed and the maid's home updated when it has moved.

    /** Managed-home check interval: 5 ticks. */
    private static final int MANAGED_HOME_INTERVAL = 5;
    private static final Map<ResourceLocation, Integer> MANAGED_TICK = new ConcurrentHashMap<>();

    /**
     * Starts managing a maid's home on a work block. Resolves the SubLevel and plot point from the
     * stored work-block entry, falling back to a live resolve and then to the block's own position,
     * and remembers key + SubLevel + home so onServerTick can follow the work block.
     */
    public static void registerManagedHome(ServerLevel level, EntityMaid maid, BlockPos workBlockPos, BlockPos homePos) {
        if (!isLoaded()) return;
        try {
            String key = entryKey(level, workBlockPos);
            WorkBlockSableData.Entry stored = WorkBlockSableData.get(level).get(key);
            UUID subLevelId = (stored != null) ? stored.subLevelId() : null;
            Vec3 point = (stored != null) ? stored.point() : null;
            // Fallback: resolve the SubLevel live from the work block's location.
            if (point == null) {
                Resolved resolved = resolveSubLevel(level, Vec3.atCenterOf(workBlockPos));
                if (resolved != null) {
                    subLevelId = resolved.subLevel().getUniqueId();
                    point = resolved.plotPoint();
                }
            }
            // Without a SubLevel id, resolveWorkBlockVisible later follows the block by its key
            // position.
            if (point == null) point = Vec3.atCenterOf(workBlockPos); // not a SubLevel block: still home by key
            WorkBlockManagedHomeData data = WorkBlockManagedHomeData.get(level);
            // The home is stored as a block centre (+0.5) so sameHome matches it exactly on later
            // ticks.
            data.put(maid.getUUID(), new WorkBlockManagedHomeData.Entry(
                    key, subLevelId, point.x, point.y, point.z,
                    homePos.getX() + 0.5, homePos.getY() + 0.5, homePos.getZ() + 0.5));
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to register work-block managed home", e);
        }
    }

    /**
     * Server tick: expires stale assemblies and, every few ticks per level, updates managed homes.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        for (ServerLevel level : server.getAllLevels()) {
            // Drop assembly state that was never closed by endAssembly.
            expireStaleAssembly(level);
            WorkBlockManagedHomeData data;
            try {
                data = WorkBlockManagedHomeData.get(level);
            } catch (Exception e) {
                continue;
            }
            if (data.isEmpty()) continue;
            // Per-dimension counter, advanced only on ticks where the level has managed homes. It
            // counts 1..5; on the 5th it resets to 0 and homes are updated, so an update runs on
            // every fifth such tick.
            Integer c = MANAGED_TICK.merge(level.dimension().location(), 1, Integer::sum);
            if (c < MANAGED_HOME_INTERVAL) continue;
            MANAGED_TICK.put(level.dimension().location(), 0);
            updateManagedHomes(level, data);
        }
    }

    private static void updateManagedHomes(ServerLevel level, WorkBlockManagedHomeData data) {
        // Iterates a snapshot because entries are removed or replaced inside the loop.
        for (Map.Entry<UUID, WorkBlockManagedHomeData.Entry> e : data.snapshot().entrySet()) {
            UUID maidUuid = e.getKey();
            WorkBlockManagedHomeData.Entry entry = e.getValue();
            // Only handle work blocks on the current tick level (key is "dim|x,y,z").
            String[] dimParts = entry.workBlockKey().split("\\|");
            // Keys are "dim|x,y,z" (see entryKey), e.g. "minecraft:overworld|10,64,-3". Anything
            // that does not split into exactly two parts, or belongs to another dimension, is
            // skipped and left untouched.
            if (dimParts.length != 2 || !dimParts[0].equals(level.dimension().location().toString())) continue;

            EntityMaid maid = findMaid(level, maidUuid);
            if (maid == null || maid.isRemoved()) {
                TouhouLittleMaidManager.LOGGER.debug("[ManagedHome] maid {} removed/dead, release management", maidUuid);
                data.remove(maidUuid);
                continue;
            }
            // If home mode was turned off, let go of management.
            if (!maid.isHomeModeEnable()) {
                TouhouLittleMaidManager.LOGGER.debug("[ManagedHome] maid {} home-mode off, release management", maidUuid);
                data.remove(maidUuid);
                continue;
            }
            // Only maintain a home this system set. If the maid's current home differs from the last
            // home we applied, something else changed it; release rather than override.
            BlockPos currentHome = maid.getSchedulePos().getWorkPos();
            // lastHome is stored as a block centre (block + 0.5), so comparing the maid's home
            // block centre to it within 0.01 is an exact block match.
            if (currentHome == null || !sameHome(currentHome, entry.lastHome())) {
                TouhouLittleMaidManager.LOGGER.debug("[ManagedHome] maid {} home changed by others (cur={}, ours={}), release management",
                        maidUuid, currentHome, entry.lastHome());
                data.remove(maidUuid);
                continue;
            }

            Vec3 visible = resolveWorkBlockVisible(level, entry);
            if (visible == null) {
                TouhouLittleMaidManager.LOGGER.debug("[ManagedHome] maid {} work-block {} not resolvable (sub={}), skip update",
                        maidUuid, entry.workBlockKey(), entry.subLevelId());
                continue;
            }
            BlockPos newHome = BlockPos.containing(visible);
            // Stops here when the home is still on the same block.
            if (sameHome(newHome, entry.lastHome())) continue;
            // Only react if it moved meaningfully.
            if (newHome.distSqr(BlockPos.containing(entry.lastHome())) < 4.0D) continue;
            TouhouLittleMaidManager.LOGGER.debug("[ManagedHome] UPDATE maid={} home {} -> {} (sub={}, key={})",
                    maidUuid, entry.lastHome(), newHome, entry.subLevelId(), entry.workBlockKey());
            maid.getSchedulePos().setHomeModeEnable(maid, newHome);

            // Keep managing; remember the new home.
            data.put(maidUuid, new WorkBlockManagedHomeData.Entry(entry.workBlockKey(), entry.subLevelId(),
                    entry.px(), entry.py(), entry.pz(),
                    newHome.getX() + 0.5, newHome.getY() + 0.5, newHome.getZ() + 0.5));
        }
    }

    private static boolean sameHome(BlockPos pos, Vec3 home) {
        // A tolerance of 0.01 absorbs floating-point error in the stored +0.5 coordinates.
        return Math.abs(pos.getX() + 0.5 - home.x) < 0.01
                && Math.abs(pos.getY() + 0.5 - home.y) < 0.01
                && Math.abs(pos.getZ() + 0.5 - home.z) < 0.01;
    }

    /**
     * Resolves a managed work block's current visible position. With a SubLevel id, transforms the plot
     * point through the SubLevel's current pose (null if not loaded). Otherwise uses the key position:
     * a live resolve if it is in the plot grid, the key position if a work block is there, or a work
     * block found nearby.
     */
    @Nullable
    private static Vec3 resolveWorkBlockVisible(ServerLevel tickLevel, WorkBlockManagedHomeData.Entry entry) {
        String[] parts = entry.workBlockKey().split("\\|");
        if (parts.length != 2) return null;
        // Preferred: follow the SubLevel via its current pose.
        if (entry.subLevelId() != null) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(tickLevel);
            if (container == null) return null;
            SubLevel subLevel = container.getSubLevel(entry.subLevelId());
            return (subLevel != null) ? subLevel.logicalPose().transformPosition(entry.point()) : null;
        }
        try {
            String[] xyz = parts[1].split(",");
            // A malformed coordinate part throws here, and the catch below turns it into null.
            BlockPos keyPos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            // If it's a plot-grid block, resolve its live visible position via resolveSubLevel.
            if (isInPlotGrid(tickLevel, Vec3.atCenterOf(keyPos))) {
                Resolved r = resolveSubLevel(tickLevel, Vec3.atCenterOf(keyPos));
                return (r != null) ? r.subLevel().logicalPose().transformPosition(r.plotPoint()) : null;
            }
            // Use the key position if the work block is still there, else search a small radius around it.
            if (tickLevel.getBlockState(keyPos).is(InitBlocks.WORK_BLOCK.get())) {
                return Vec3.atCenterOf(keyPos);
            }
            // Radius 8 covers a 17×17×17 cube (4913 block states). The scan starts at the minimum
            // corner and returns the first match, not the nearest one.
            BlockPos found = findWorkBlockNear(tickLevel, keyPos, 8);
            return (found != null) ? Vec3.atCenterOf(found) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Scans a cube around the center for a work block. */
    @Nullable
    private static BlockPos findWorkBlockNear(ServerLevel level, BlockPos center, int radius) {
        for (BlockPos p : BlockPos.betweenClosed(
                center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            // betweenClosed hands out one reused mutable position, so the hit is copied before it
            // is returned.
            if (level.getBlockState(p).is(InitBlocks.WORK_BLOCK.get())) return p.immutable();
        }
        return null;
    }

    @Nullable
    private static EntityMaid findMaid(ServerLevel level, UUID uuid) {
        Entity e = level.getEntity(uuid);
        return (e instanceof EntityMaid m) ? m : null;
    }

    // ===================================================================================================
    // Sublevel assembly integration
    // -------------------------------------------------------------------------------------------------
    // Work blocks among the assembled positions are recorded at the start of an assembly and, once the
    // SubLevel exists, their entries are moved to the new plot-position keys.

    /** Assembly nesting depth per level; > 0 means an assembly is in progress. */
    private static final Map<ServerLevel, Integer> ASSEMBLY_DEPTH = new ConcurrentHashMap<>();
    /** Work-block positions queued for migration, keyed by level. */
    private static final Map<ServerLevel, List<BlockPos>> ASSEMBLY_WORK_BLOCKS = new ConcurrentHashMap<>();
    /** When the current (outermost) assembly started, to reap it if it never closes. */
    private static final Map<ServerLevel, Long> ASSEMBLY_STARTED = new ConcurrentHashMap<>();
    /** Maximum time an assembly stays open before it is treated as stale. */
    private static final long ASSEMBLY_TIMEOUT_MS = 10_000L;

    /**
     * Opens an assembly and records the given positions that currently hold a work block, to be
     * migrated in {@link #endAssembly}.
     */
    public static void beginAssembly(ServerLevel level, Iterable<BlockPos> positions) {
        // merge returns the updated depth, so a result of 1 means this call opened the outermost
        // assembly. Only then is the start time recorded, so nested begins never push the timeout
        // back.
        Integer depth = ASSEMBLY_DEPTH.merge(level, 1, Integer::sum);
        if (depth != null && depth == 1) {
            ASSEMBLY_STARTED.put(level, System.currentTimeMillis());
        }
        List<BlockPos> withWorkBlocks = new ArrayList<>();
        for (BlockPos pos : positions) {
            if (pos != null && level.getBlockState(pos).is(InitBlocks.WORK_BLOCK.get())) {
                // Copied because the caller's positions may be mutable and reused.
                withWorkBlocks.add(pos.immutable());
            }
        }
        // Only non-empty lists are stored, so a missing list means nothing was queued.
        if (!withWorkBlocks.isEmpty()) {
            ASSEMBLY_WORK_BLOCKS.computeIfAbsent(level, k -> new ArrayList<>()).addAll(withWorkBlocks);
        }
    }

    /**
     * Drops assembly state that was not closed within the timeout, so an interrupted assembly does not
     * stay in progress forever. Called every server tick for each level.
     */
    private static void expireStaleAssembly(ServerLevel level) {
        if (!isAssemblyInProgress(level)) return;
        Long started = ASSEMBLY_STARTED.get(level);
        // Wall-clock milliseconds: 10_000 is 10 s, about 200 ticks at 20 TPS.
        if (started != null && System.currentTimeMillis() - started > ASSEMBLY_TIMEOUT_MS) {
            ASSEMBLY_DEPTH.remove(level);
            ASSEMBLY_WORK_BLOCKS.remove(level);
            ASSEMBLY_STARTED.remove(level);
            TouhouLittleMaidManager.LOGGER.warn("Sable: stale assembly state expired for {}", level.dimension().location());
        }
    }

    /** True while an assembly is in progress on this level. */
    public static boolean isAssemblyInProgress(ServerLevel level) {
        Integer d = ASSEMBLY_DEPTH.get(level);
        return d != null && d > 0;
    }

    /**
     * Closes an assembly and moves its queued work blocks onto the given SubLevel: entries are re-keyed
     * to plot positions, tracking points recorded, load tickets added and managed homes re-pointed.
     */
    public static void endAssembly(ServerLevel level, SubLevel subLevel) {
        // The level's whole queue is taken out on every endAssembly, whatever the depth, so
        // positions queued by every open begin are migrated onto this subLevel.
        List<BlockPos> workBlocks = ASSEMBLY_WORK_BLOCKS.remove(level);
        // The depth is adjusted before the early return below, so a call with no queued blocks or
        // a null subLevel still closes one nesting level. If the state already expired, the depth
        // is absent and only the migration runs.
        Integer depth = ASSEMBLY_DEPTH.get(level);
        if (depth != null) {
            int d = depth - 1;
            if (d <= 0) {
                ASSEMBLY_DEPTH.remove(level);
                ASSEMBLY_STARTED.remove(level);
            } else {
                ASSEMBLY_DEPTH.put(level, d);
            }
        }
        if (workBlocks == null || workBlocks.isEmpty() || subLevel == null) return;
        try {
            WorkBlockData workData = WorkBlockData.get(level);
            WorkBlockSableData subData = WorkBlockSableData.get(level);
            // Managed-home records keyed by the old key get re-pointed at the new key.
            WorkBlockManagedHomeData homeData = WorkBlockManagedHomeData.get(level);
            for (BlockPos v : workBlocks) {
                String oldKey = entryKey(level, v);
                // The inverse pose maps visible space to plot space (plot = pose⁻¹ * visible). The
                // new key uses the floored plot point; the entry keeps the exact plot point.
                Vec3 plotPoint = subLevel.logicalPose().transformPositionInverse(Vec3.atCenterOf(v));
                BlockPos plotPos = BlockPos.containing(plotPoint);
                String newKey = entryKey(level, plotPos);
                // The entry is moved before the tracking point and ticket are written under
                // newKey. updateKey then re-points managed homes, which would otherwise keep a key
                // with no work block behind it.
                workData.moveEntry(oldKey, newKey);
                GlobalSavedSubLevelPointer pointer =
                        (subLevel instanceof ServerSubLevel ss) ? ss.getLastSerializationPointer() : null;
                subData.put(newKey, new WorkBlockSableData.Entry(
                        subLevel.getUniqueId(),
                        plotPoint.x, plotPoint.y, plotPoint.z,
                        pointer,
                        v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5, pointer == null));
                // Keep the SubLevel force-loaded while the work block lives on it.
                addForceTicket(level, subLevel, newKey);
                homeData.updateKey(oldKey, newKey);
            }
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to adapt work blocks during Sable assembly", e);
        }
    }

    // ===================================================================================================
    // Sublevel force-load tickets
    // -------------------------------------------------------------------------------------------------
    // Sublevels holding a tracked work block get a force-load ticket through
    // ServerSubLevelContainer#addForceLoadTicket / removeForceLoadTicket.

    /** The ticket type marking a sublevel as held by one of our work blocks, created lazily. */
    private static SubLevelLoadingTicketType<String> workBlockTicket() {
        return WorkBlockTicketHolder.INSTANCE;
    }

    /** Initialization-on-demand holder: the ticket type is created on first use. */
    private static final class WorkBlockTicketHolder {
        /**
         * The JVM initialises this holder class on first access to INSTANCE, so the ticket type is
         * created once and only when a ticket is first needed.
         */
        private static final SubLevelLoadingTicketType<String> INSTANCE =
                SubLevelLoadingTicketType.create(
                        ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "work_block"), Codec.STRING);
    }

    private static void addForceTicket(ServerLevel level, SubLevelAccess access, String keyStr) {
        // Tickets need a server sublevel.
        if (!(access instanceof ServerSubLevel serverSubLevel)) return;
        var container = ServerSubLevelContainer.getContainer(level);
        if (container == null) return;
        container.addForceLoadTicket(serverSubLevel, workBlockTicket(), keyStr);
    }

    private static void removeForceTicket(ServerLevel level, UUID subLevelId, String keyStr) {
        var container = ServerSubLevelContainer.getContainer(level);
        if (container == null) return;
        var subLevel = container.getSubLevel(subLevelId);
        if (!(subLevel instanceof ServerSubLevel serverSubLevel)) return;
        container.removeForceLoadTicket(serverSubLevel, workBlockTicket(), keyStr);
    }

    /**
     * A work block was placed. If it resolves to a SubLevel, move its entry to the plot-position key and
     * record its plot point plus a force-load ticket.
     */
    public static void onWorkBlockPlaced(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) return;
        try {
            Vec3 visible = Vec3.atCenterOf(pos);
            Resolved resolved = resolveSubLevel(level, visible);
            if (resolved == null) return; // non sublevel block: ordinary world

            Vec3 plotPoint = resolved.plotPoint();
            BlockPos plotPos = BlockPos.containing(plotPoint);
            SubLevelAccess access = resolved.subLevel();
            GlobalSavedSubLevelPointer pointer =
                    (access instanceof ServerSubLevel serverSubLevel) ? serverSubLevel.getLastSerializationPointer() : null;

            WorkBlockSableData data = WorkBlockSableData.get(level);
            String oldKey = entryKey(level, pos);
            String newKey = entryKey(level, plotPos);
            // Entries are keyed by position; a work block on a SubLevel is keyed by its plot position.
            // Move an existing entry instead of creating a second one.
            if (!oldKey.equals(newKey)) {
                WorkBlockData.get(level).moveEntry(oldKey, newKey);
            }
            // visible is the placement position, kept as the placeholder shown while the SubLevel
            // is not loaded.
            data.put(newKey, new WorkBlockSableData.Entry(
                    access.getUniqueId(),
                    plotPoint.x, plotPoint.y, plotPoint.z,
                    pointer, visible.x, visible.y, visible.z, pointer == null));
            // Keep the SubLevel force-loaded while the work block lives on it.
            addForceTicket(level, access, newKey);
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to register Sable work-block tracking point", e);
        }
    }

    public static void onWorkBlockRemoved(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) return;
        try {
            WorkBlockSableData data = WorkBlockSableData.get(level);
            String key = entryKey(level, pos);
            WorkBlockSableData.Entry entry = data.get(key);
            if (entry != null && entry.subLevelId() != null) {
                // The ticket is removed before the entry, because the SubLevel id needed to find
                // it comes from that entry.
                removeForceTicket(level, entry.subLevelId(), key);
            }
            data.remove(key);
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to remove Sable work-block tracking point", e);
        }
    }

    /** Sable-internal result type. Never exposed outside this class. */
    private record Resolved(SubLevelAccess subLevel, Vec3 plotPoint) {}

    /** Resolves a coordinate to the SubLevel containing it and its plot coordinate. */
    @Nullable
    private static Resolved resolveSubLevel(ServerLevel level, Vec3 pos) {
        // Path 1: the coordinate is a visible coordinate on a SubLevel; the plot coordinate is obtained
        // through the inverse pose transform.
        SubLevelAccess viaVisible = SableCompanion.INSTANCE
                .runIncludingSubLevels(level, pos, false, null, (subLevel, blockPos) -> subLevel);
        if (viaVisible != null) {
            Vec3 plotPoint = viaVisible.logicalPose().transformPositionInverse(pos);
            return new Resolved(viaVisible, plotPoint);
        }

        // Path 2: the coordinate is already a plot-grid coordinate (as stored in work-block keys);
        // use it as-is.
        SubLevelAccess direct = SableCompanion.INSTANCE.getContaining(level, pos);
        // Path 2 returns pos as its own plot point, with no transform.
        if (direct != null) {
            TouhouLittleMaidManager.LOGGER.debug("Sable: target {} resolved as plotgrid coords of SubLevel {}", pos, direct.getUniqueId());
            return new Resolved(direct, pos);
        }

        // Path 3: the coordinate lies inside a loaded SubLevel's bounding box.
        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
        if (container != null) {
            // Path 3 takes the first SubLevel whose bounding box holds the point; overlapping
            // boxes resolve in the container's iteration order.
            for (SubLevel sl : container.getAllSubLevels()) {
                if (sl.boundingBox() != null && sl.boundingBox().contains(pos.x, pos.y, pos.z)) {
                    return new Resolved(sl, sl.logicalPose().transformPositionInverse(pos));
                }
            }
        }
        return null;
    }

    /** Whether the coordinate is inside Sable's plot grid. */
    private static boolean isInPlotGrid(ServerLevel level, Vec3 visible) {
        return SableCompanion.INSTANCE.isInPlotGrid(level, visible);
    }

    /**
     * Moves the maid onto a SubLevel at a safe standing spot near the given plot point and makes it
     * track that SubLevel.
     * @param plotPoint the plot-grid coordinate to enter at
     */
    private static void enterAtPlotPoint(EntityMaid maid, ServerLevel level, SubLevelAccess subLevel,
                                         Vec3 plotPoint) {
        // Tracking is cleared first so the maid is never placed while still attached to a previous
        // SubLevel.
        clearTracking(maid);

        // Find a solid, head-clear block near the plot coordinate; a raw plot coordinate may be air.
        BlockPos safe = findSafePlotPos(level, plotPoint);
        // X and Z are centred on the block while Y stays at its bottom, so the feet rest on the
        // footing below before the pose maps the spot to visible space.
        Vec3 visibleSafe = subLevel.logicalPose().transformPosition(
                new Vec3(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5));

        TouhouLittleMaidManager.LOGGER.debug(
                "Sable enter: sub={} posePos={} rotPoint={} scale={} plotPoint={} safe={} solid@safe={} solidBelow={} visibleSafe={}",
                subLevel.getUniqueId(),
                subLevel.logicalPose().position(),
                subLevel.logicalPose().rotationPoint(),
                subLevel.logicalPose().scale(),
                plotPoint,
                safe,
                !level.getBlockState(safe).isAir(),
                !level.getBlockState(safe.below()).isAir(),
                visibleSafe);

        // Cross-dimension: teleport; same level: move directly.
        if (maid.level() != level) {
            // teleportTo moves the entity between levels; moveTo only changes its position within
            // the current one.
            maid.teleportTo(level, visibleSafe.x, visibleSafe.y, visibleSafe.z, Set.of(), maid.getYRot(), maid.getXRot());
        } else {
            maid.moveTo(visibleSafe.x, visibleSafe.y, visibleSafe.z);
        }
        maid.setOnGround(true);

        // Start tracking the SubLevel.
        if (subLevel instanceof SubLevel concrete) {
            ((EntityMovementExtension) maid).sable$setTrackingSubLevel(concrete);
        }

        // Reset old position and velocity so the client does not interpolate to the target position.
        EntitySubLevelUtil.setOldPosNoMovement(maid);
        resetMotion(maid);
        level.sendParticles(ParticleTypes.PORTAL, visibleSafe.x, visibleSafe.y + 1, visibleSafe.z, 20, 0.5, 0.5, 0.5, 0.3);
    }

    /** Clears the maid's SubLevel tracking. */
    private static void clearTracking(EntityMaid maid) {
        EntityMovementExtension ext = (EntityMovementExtension) maid;
        if (ext.sable$getTrackingSubLevel() != null) ext.sable$setTrackingSubLevel(null);
    }

    /** Reset motion to zero. */
    private static void resetMotion(Entity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        // fallDistance is reset so the jump does not count as a fall when the maid lands.
        entity.fallDistance = 0;
        if (entity instanceof LivingEntityMovementExtension living) {
            // Velocity inherited from a SubLevel is also zeroed, otherwise it would still carry
            // the maid after the jump.
            living.sable$getInheritedVelocity().zero();
        }
    }

    /** Gets the loaded SubLevel by UUID, or loads it from the stored pointer. */
    @Nullable
    private static SubLevelAccess restoreSubLevel(ServerLevel level, WorkBlockSableData.Entry stored) {
        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
        if (container == null) return null;
        SubLevel loaded = container.getSubLevel(stored.subLevelId());
        if (loaded != null) return loaded;
        // Without a saved pointer an unloaded SubLevel cannot be restored.
        if (stored.pointer() == null) return null;
        try {
            SubLevelHoldingChunkMap map = container.getHoldingChunkMap();
            // snatchAndLoad is looked up by name at runtime, so a missing or changed signature
            // shows up as an exception caught below and not as a linkage error.
            Method method = SubLevelHoldingChunkMap.class.getMethod(
                    "snatchAndLoad", GlobalSavedSubLevelPointer.class, UUID.class);
            method.invoke(map, stored.pointer(), stored.subLevelId());
            // Re-read from the container; null if the load did not register the SubLevel.
            return container.getSubLevel(stored.subLevelId());
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to restore stored Sable SubLevel {}", stored.subLevelId(), e);
            return null;
        }
    }

    /**
     * Finds a standing spot near a plot coordinate: searches up to 12 blocks upward, then up to 12
     * downward, for solid footing with clear headroom.
     *
     * @return the standing coordinate (the block above the footing), falling back to the original
     *         plot coordinate
     */
    private static BlockPos findSafePlotPos(ServerLevel level, Vec3 plotPos) {
        BlockPos start = BlockPos.containing(plotPos);

        // Search upward.
        for (int dy = 0; dy <= 12; dy++) {
            BlockPos ground = start.above(dy);
            if (isLandable(level, ground)) return ground.above();
        }
        // Search downward.
        for (int dy = 1; dy <= 12; dy++) {
            BlockPos ground = start.below(dy);
            if (isLandable(level, ground)) return ground.above();
        }
        // If nothing in 25 blocks qualifies, the start block is returned, whether it is air or
        // solid.
        return start;
    }

    /** Solid footing with two clear blocks of headroom. */
    private static boolean isLandable(ServerLevel level, BlockPos ground) {
        // Any non-air state counts as footing; headroom requires air in both blocks above it.
        return !level.getBlockState(ground).isAir()
                && level.getBlockState(ground.above()).isAir()
                && level.getBlockState(ground.above(2)).isAir();
    }

    /** Lookup key: "dimension|x,y,z". */
    private static String entryKey(ServerLevel level, BlockPos pos) {
        // e.g. "minecraft:overworld|12,64,-5". updateManagedHomes and resolveWorkBlockVisible
        // parse this exact format, so it must stay in step with them.
        return level.dimension().location().toString() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
