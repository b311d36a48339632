/*
 * Routes every Sable-related operation through a single static entry point that checks whether the
 * Sable mod is loaded before doing anything else. When Sable is absent, each method falls back in
 * its own way: it returns NORMAL, null or false, does nothing, or looks the block up directly in
 * WorkBlockData by its raw position. Only when Sable is present does a method call
 * SableCompatImpl. That class is therefore referenced only on the loaded branch, so its
 * Sable-dependent code is never touched on servers without the mod.
 */
package com.bradazo.tlmmaidmanager.compat.sable;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 与 Sable 物理子级互操作的软依赖入口。无 Sable 时全部走「直接按 pos 操作」的兜底。
 *
 * <p>不会在无 Sable 时加载 {@link SableCompatImpl}，避免触碰到不存在的 Sable 类。
 */
public final class SableCompat {
    /**
     * Private constructor, because the class only holds static methods.
     */
    private SableCompat() {}

    /**
     * Without Sable, both teleport methods return NORMAL, which leaves the caller to apply its own
     * plain-world logic.
     */
    public enum Result {
        /** 工作方块位于主世界普通区域，使用主世界逻辑。 */
        NORMAL,
        /** 工作方块在物理子级世界中且成功进入。 */
        ENTERED,
        /** 尝试进入物理子级世界但无法计算目标点。 */
        FAILED_PLOT
    }

    public static boolean isLoaded() {
        // The mod list is queried on every call rather than cached, so every method below pays
        // this lookup first.
        return ModList.get().isLoaded("sable");
    }

    /**
     * 召唤女仆到工作方块上。如对应方块位于物理子级中，则瞬移到其可见世界中的视觉位置。
     */
    public static Result teleportMaidToWorkBlock(EntityMaid maid, ServerLevel level, BlockPos workBlockPos) {
        if (!isLoaded()) {
            // NORMAL here means nothing was moved, so the caller must do the ordinary teleport
            // itself.
            return Result.NORMAL;
        }
        // This line is reached only when Sable is loaded, which keeps SableCompatImpl from being
        // resolved otherwise.
        return SableCompatImpl.teleportMaidToWorkBlock(maid, level, workBlockPos);
    }

    /**
     * 将女仆传送到玩家位置。
     */
    public static Result teleportMaidToPlayer(EntityMaid maid, ServerPlayer player) {
        if (!isLoaded()) {
            return Result.NORMAL;
        }
        return SableCompatImpl.teleportMaidToPlayer(maid, player);
    }

    /**
     * 若 pos 位于物理子级内，返回其在物理世界中的可见位置；否则返回 null。
     */
    public static Vec3 getVisiblePos(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) {
            // A null result tells callers to treat pos as an ordinary world position.
            return null;
        }
        return SableCompatImpl.getVisiblePos(level, pos);
    }

    /**
     * 该坐标是否是某个物理子级的网格覆盖区域。无 Sable 时返回 false。
     */
    public static boolean isPlotGridPos(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) {
            // Without Sable no plot grid exists, so every position counts as normal.
            return false;
        }
        return SableCompatImpl.isPlotGridPos(level, pos);
    }

    /**
     * 若工作方块位于物理子级中，返回其可见世界视觉坐标；否则返回 null。
     *
     * @param keyPos 工作方块的键坐标
     */
    public static Vec3 getWorkBlockVisiblePos(ServerLevel level, BlockPos keyPos) {
        if (!isLoaded()) {
            return null;
        }
        return SableCompatImpl.getWorkBlockVisiblePos(level, keyPos);
    }

    /**
     * 按坐标查找已注册的工作方块条目（名称非空）。
     */
    public static WorkBlockData.Entry findWorkBlockByPos(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (!isLoaded()) {
            // The fallback does a direct lookup of named entries keyed by pos and the player's
            // UUID, so player must be non-null here.
            return WorkBlockData.get(level).getNamedEntry(level, pos, player.getUUID());
        }
        return SableCompatImpl.findWorkBlockByPos(level, pos, player);
    }

    /**
     * 按坐标查找任意条目（无论是否已命名）。
     */
    public static WorkBlockData.Entry findAnyEntryByPos(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (!isLoaded()) {
            // This is the same direct lookup as the named case, but it also returns entries that
            // have no name.
            return WorkBlockData.get(level).getEntry(level, pos, player.getUUID());
        }
        return SableCompatImpl.findAnyEntryByPos(level, pos, player);
    }

    /**
     * 生成工作方块列表条目。无 Sable 时直接使用条目中的坐标。
     */
    public static WorkBlockListPacket.Entry toListEntry(ServerLevel level, WorkBlockData.Entry e) {
        if (!isLoaded()) {
            // The fallback copies the entry's stored name, dimension and coordinates unchanged
            // into the packet entry.
            return new WorkBlockListPacket.Entry(e.name(), e.dimension(), e.x(), e.y(), e.z());
        }
        return SableCompatImpl.toListEntry(level, e);
    }

    /**
     * 记录女仆由工作方块管理的 home。
     */
    public static void registerManagedHome(ServerLevel level, EntityMaid maid, BlockPos workBlockPos,
                                           BlockPos homePos) {
        if (!isLoaded()) {
            // Managed homes are recorded only through the Sable path; without it nothing is
            // stored.
            return;
        }
        SableCompatImpl.registerManagedHome(level, maid, workBlockPos, homePos);
    }

    /**
     * 服务器 tick 结束时交给 Sable 兼容层处理。
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!isLoaded()) {
            // The check runs every server tick, so the Sable-less path exits immediately with no
            // other work.
            return;
        }
        SableCompatImpl.onServerTick(event);
    }

    /**
     * 对给定方块启动 Sable 组装流程。
     */
    public static void beginAssembly(ServerLevel level, Iterable<BlockPos> blocks) {
        if (!isLoaded()) {
            return;
        }
        SableCompatImpl.beginAssembly(level, blocks);
    }

    /**
     * 该世界是否有组装正在进行。无 Sable 时返回 false。
     */
    public static boolean isAssemblyInProgress(ServerLevel level) {
        if (!isLoaded()) {
            // Returning false means callers never wait on an assembly when Sable is absent.
            return false;
        }
        return SableCompatImpl.isAssemblyInProgress(level);
    }

    /**
     * 工作方块放置后通知 Sable 兼容层。
     */
    public static void onWorkBlockPlaced(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) {
            // Placement is a no-op without Sable, since there is no sub-level tracking to update.
            return;
        }
        SableCompatImpl.onWorkBlockPlaced(level, pos);
    }

    /**
     * 工作方块移除后通知 Sable 兼容层。
     */
    public static void onWorkBlockRemoved(ServerLevel level, BlockPos pos) {
        if (!isLoaded()) {
            // Removal is likewise a no-op without Sable.
            return;
        }
        SableCompatImpl.onWorkBlockRemoved(level, pos);
    }
}
