/*
 * Moves maids to players, positions or work blocks, and players to maids, on the server side.
 * Every maid move ends in teleportTo, which turns home mode off, dismounts the maid, teleports it
 * within or across dimensions and may show portal particles. Each destination is first adjusted by
 * findSafePos. The work-block path turns home mode back on afterwards, on the entity found in the
 * target level. When Sable compat is loaded it may take over a move or reject one.
 */
package com.bradazo.tlmmaidmanager.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * 女仆传送工具类。
 * 封装了女仆与玩家、女仆与工作方块之间的传送逻辑。
 */
public final class MaidTeleporter {

    private MaidTeleporter() {}

    /**
     * 加载记录中女仆所在的区块，并把找到的女仆传送到玩家附近。
     *
     * @param player 目标玩家
     * @param trackedUuids 仅传送此集合中的UUID（白名单），空集 = 不传送
     * @param crossDimension 是否跨维度传送
     * @return 成功传送的数量
     */
    public static int recallUnloadedMaids(ServerPlayer player, Set<UUID> trackedUuids, boolean crossDimension) {
        int count = 0;
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        // Missing world data or maid records yield 0 and nothing is moved.
        if (worldData == null) return 0;

        List<MaidInfo> infos = worldData.getPlayerMaidInfos(player);
        if (infos == null) return 0;

        for (MaidInfo info : infos) {
            // A record needs a stored chunk position and a UUID in the whitelist, so an empty set
            // moves no maid.
            if (info.getChunkPos() != null && trackedUuids.contains(info.getEntityId())) {
                for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
                    // Levels are matched by comparing the dimension id as text with the dimension
                    // string in the record.
                    if (level.dimension().location().toString().equals(info.getDimension())) {
                        // With cross-dimension off, a maid recorded in another level is skipped,
                        // and the level scan stops.
                        if (!crossDimension && level != player.serverLevel()) break;
                        // Shifting right by 4 turns the stored block coordinates into chunk
                        // coordinates, for example x = -33 gives chunk -3; the call is made only
                        // to load that chunk before the search.
                        level.getChunk(info.getChunkPos().getX() >> 4, info.getChunkPos().getZ() >> 4);
                        // Searches the level's maids for the recorded UUID; when none is found,
                        // the maid is not counted.
                        var maids = level.getEntities(EntityMaid.TYPE,
                                m -> m.getUUID().equals(info.getEntityId()));
                        if (!maids.isEmpty()) {
                            teleportMaidToPlayer(maids.getFirst(), player);
                            count++;
                        }
                        // Only one level can match the dimension, so the scan stops whether or not
                        // the maid was found.
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 将单个女仆传送到玩家身边。
     */
    public static void teleportMaidToPlayer(EntityMaid maid, ServerPlayer player) {
        // Sable 兼容：结果不是 NORMAL 时交由 Sable 处理，不再执行普通传送
        if (SableCompat.isLoaded()) {
            SableCompat.Result sable = SableCompat.teleportMaidToPlayer(maid, player);
            // Any result other than NORMAL means Sable has handled the move, so the normal
            // teleport does not run.
            if (sable != SableCompat.Result.NORMAL) return;
        }

        // Glowing for 100 ticks (5 seconds at 20 ticks per second) at amplifier 1, flagged ambient
        // and with particles hidden.
        maid.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 1, true, false));
        ServerLevel targetLevel = player.serverLevel();
        // nextInt(5) - 2 gives an offset from -2 to 2, so the maid lands within a 5 by 5 area
        // around the player.
        double ox = player.getRandom().nextInt(5) - 2;
        double oz = player.getRandom().nextInt(5) - 2;
        BlockPos safe = findSafePos(targetLevel, player.getX() + ox, player.getY(), player.getZ() + oz);
        teleportTo(maid, targetLevel, safe);
    }

    /**
     * 将单个女仆传送到指定位置（传送时会关闭家模式）。
     * 调用方负责家模式的重新设置。
     */
    public static void teleportMaidToPos(EntityMaid maid, ServerLevel targetLevel, BlockPos pos) {
        // Home mode is turned off inside teleportTo, which is why the caller must set it again.
        BlockPos safe = findSafePos(targetLevel, pos.getX(), pos.getY(), pos.getZ());
        teleportTo(maid, targetLevel, safe);
    }

    /**
     * 将玩家传送到指定女仆身边。
     */
    public static void teleportPlayerToMaid(ServerPlayer player, EntityMaid maid) {
        // The cast assumes the maid is on the server side.
        ServerLevel targetLevel = (ServerLevel) maid.level();
        BlockPos safe = findSafePos(targetLevel, maid.getX(), maid.getY(), maid.getZ());
        // Adding 0.5 puts the player at the centre of the safe block.
        double x = safe.getX() + 0.5;
        double y = safe.getY();
        double z = safe.getZ() + 0.5;
        // Within the same level the plain teleport is used; otherwise the cross-level overload is
        // used, with no relative flags and the player's current facing.
        if (player.level() == targetLevel) {
            player.teleportTo(x, y, z);
        } else {
            player.teleportTo(targetLevel, x, y, z, Set.of(), player.getYRot(), player.getXRot());
        }
        if (Config.TELEPORT_PARTICLES.get()) {
            targetLevel.sendParticles(ParticleTypes.PORTAL, x, y + 1, z, 30, 0.5, 0.5, 0.5, 0.3);
        }
    }

    /**
     * 传送女仆到工作方块，并设置家模式。
     *
     * @return true 如果成功传送和设置
     */
    public static boolean teleportMaidToWorkBlockForTask(EntityMaid maid, WorkBlockData.Entry entry) {
        // Only a maid in a server level can be moved; otherwise the method returns false.
        if (!(maid.level() instanceof ServerLevel source)) return false;

        ServerLevel target = null;
        for (ServerLevel l : source.getServer().getAllLevels()) {
            if (l.dimension().location().toString().equals(entry.dimension())) {
                target = l;
                break;
            }
        }
        // An entry whose dimension matches no loaded level returns false before anything is moved.
        if (target == null) return false;

        BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());

        // Sable：优先将存储的 plot 坐标转换为当前可见坐标；
        // 无法转换且该位置位于 plot 网格时放弃传送。
        if (SableCompat.isLoaded()) {
            Vec3 visible = SableCompat.getVisiblePos(target, pos);
            if (visible != null) {
                // BlockPos.containing floors each coordinate of the visible position.
                pos = BlockPos.containing(visible);
            } else if (SableCompat.isPlotGridPos(target, pos)) {
                // With no visible position, a plot-grid position is rejected and false is
                // returned; any other position is used as stored.
                return false;
            }
        }

        // Home mode must be enabled only after this call, because teleportTo turns it off.
        teleportMaidToPos(maid, target, pos);
        // 跨维度传送后，目标维度里的女仆是新实体，家要设在它身上
        if (target.getEntity(maid.getUUID()) instanceof EntityMaid moved) maid = moved;

        // Sable：在设置家模式之前登记托管的家位置
        if (SableCompat.isLoaded()) {
            // The same position is passed for both home arguments.
            SableCompat.registerManagedHome(target, maid, pos, pos);
        }

        // 设置家模式
        maid.getSchedulePos().setHomeModeEnable(maid, pos);
        maid.setHomeModeEnable(true);

        return true;
    }

    // ======================== 内部工具 ========================

    private static void teleportTo(EntityMaid maid, ServerLevel targetLevel, BlockPos pos) {
        // Home mode is cleared first so the maid is not held to its old home at the new position.
        maid.setHomeModeEnable(false);
        // A passenger's position follows its vehicle, so the maid is dismounted before it is
        // moved.
        if (maid.isPassenger()) {
            maid.stopRiding();
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;

        // Within the same level the plain teleport is used; otherwise the cross-level overload is
        // used, keeping the maid's facing.
        if (maid.level() == targetLevel) {
            maid.teleportTo(x, y, z);
        } else {
            maid.teleportTo(targetLevel, x, y, z, Set.of(), maid.getYRot(), maid.getXRot());
        }

        // Shows 30 portal particles one block above the landing point, spread 0.5 on each axis, at
        // speed 0.3.
        if (Config.TELEPORT_PARTICLES.get()) {
            targetLevel.sendParticles(ParticleTypes.PORTAL, x, y + 1, z, 30, 0.5, 0.5, 0.5, 0.3);
        }
    }

    private static BlockPos findSafePos(ServerLevel level, double x, double y, double z) {
        // BlockPos.containing floors each coordinate, so x = -0.5 lands in block -1.
        BlockPos start = BlockPos.containing(x, y, z);
        // The floor right under the start comes first, so a roof above never wins over it. Then
        // upward is searched, 0 to 12 blocks, then downward 1 to 12. Example: start y = 64, solid
        // at 63 with air at 64 and 65, gives y = 64.
        if (isLandable(level, start.below())) return start;
        // With dy = 0 the start block itself is tested as ground, so a solid start with two air
        // blocks above gives the block above it.
        for (int dy = 0; dy <= 12; dy++) {
            BlockPos ground = start.above(dy);
            if (isLandable(level, ground)) return ground.above();
        }
        // Example: start y = 64 with air from 61 to 76 and solid ground at 60 fails every upward
        // test and returns y = 61 at dy = 4.
        for (int dy = 1; dy <= 12; dy++) {
            BlockPos ground = start.below(dy);
            if (isLandable(level, ground)) return ground.above();
        }
        // With no landable ground within 12 blocks either way, the unchanged start is used.
        return start;
    }

    private static boolean isLandable(ServerLevel level, BlockPos ground) {
        // Any non-air block counts as ground, and the two blocks above it must be air so there is
        // room to stand.
        return !level.getBlockState(ground).isAir()
                && level.getBlockState(ground.above()).isAir()
                && level.getBlockState(ground.above(2)).isAir();
    }
}
