/*
 * A client request asking the server to teleport a maid to a registered work block and make it her
 * home. The server handler runs on the main thread inside ServerPacketUtil.runSafely. It checks
 * that the sender is a ServerPlayer holding the tablet, resolves the dimension from its string id,
 * and looks up the work block entry through SableCompat. It then finds the maid through MaidIndex,
 * works out the home position, and either takes the Sable route or teleports normally. Finally it
 * registers the home, enables home mode and tells the player. Most failures return silently; only
 * a missing maid or an unresolved plot sends a message.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.MaidTeleporter;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client -> Server: 传送女仆到工作方块
 */
public record TeleportMaidToWorkBlockPacket(
        UUID maidUuid,
        String dimension,
        int x, int y, int z
) implements CustomPacketPayload {

    public static final Type<TeleportMaidToWorkBlockPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "teleport_maid_to_work_block")
    );

    /**
     * The dimension goes out as STRING_UTF8 with its default length limit. The coordinates are
     * VarInts, so negative values cost five bytes each.
     */
    public static final StreamCodec<ByteBuf, TeleportMaidToWorkBlockPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, TeleportMaidToWorkBlockPacket::maidUuid,
            ByteBufCodecs.STRING_UTF8, TeleportMaidToWorkBlockPacket::dimension,
            ByteBufCodecs.VAR_INT, TeleportMaidToWorkBlockPacket::x,
            ByteBufCodecs.VAR_INT, TeleportMaidToWorkBlockPacket::y,
            ByteBufCodecs.VAR_INT, TeleportMaidToWorkBlockPacket::z,
            TeleportMaidToWorkBlockPacket::new
    );

    public static void handle(final TeleportMaidToWorkBlockPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("teleport_maid_to_work_block", () -> {
                // A sender that is not a ServerPlayer is ignored without any reply.
                if (!(context.player() instanceof ServerPlayer player)) return;

                // 平板校验
                if (!ItemMaidManager.hasTabletInHand(player)) return;

                // 找到维度
                ServerLevel level = null;
                // Scans every loaded level and compares its location string with the requested id,
                // such as "minecraft:overworld". An unknown or unloaded dimension leaves level
                // null, and the request ends silently.
                for (ServerLevel sl : player.serverLevel().getServer().getAllLevels()) {
                    if (sl.dimension().location().toString().equals(message.dimension())) {
                        level = sl;
                        break;
                    }
                }
                if (level == null) return;

                BlockPos pos = new BlockPos(message.x(), message.y(), message.z());
                WorkBlockData.get(level);
                // No matching work block entry at this position means nothing happens and no
                // message is sent.
                WorkBlockData.Entry entry = SableCompat.findWorkBlockByPos(level, pos, player);
                if (entry == null) return;

                // 查找女仆
                EntityMaid maid = MaidIndex.findMaidByUuid(
                        player, message.maidUuid(), !Config.CROSS_DIMENSION.get());
                // Only this failure and the unresolved-plot case below give the player feedback.
                if (maid == null) {
                    player.sendSystemMessage(
                            Component.translatable("message.tlm_maid_manager.maid_not_found"));
                    return;
                }

                // homePos starts as the block itself and changes only when Sable is loaded. A
                // visible position of (10.7, 64.2, -3.5) floors to (10, 64, -4). With no visible
                // position, a plot-grid block instead falls back to the maid's current block
                // position.
                BlockPos homePos = pos;
                if (SableCompat.isLoaded()) {
                    Vec3 visibleHome = SableCompat.getVisiblePos(level, pos);
                    if (visibleHome != null) {
                        homePos = BlockPos.containing(visibleHome);
                    } else if (SableCompat.isPlotGridPos(level, pos)) {
                        homePos = maid.blockPosition();
                    }
                }

                // FAILED_PLOT aborts with a message. ENTERED sets up the home and returns before
                // the normal teleport. Any other result falls through to the ordinary path below.
                if (SableCompat.isLoaded()) {
                    SableCompat.Result sable = SableCompat.teleportMaidToWorkBlock(maid, level, pos);
                    if (sable == SableCompat.Result.FAILED_PLOT) {
                        player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.sable_plot_unresolved"));
                        return;
                    }
                    if (sable == SableCompat.Result.ENTERED) {
                        SableCompat.registerManagedHome(level, maid, pos, homePos);
                        // The schedule home is set with homePos before the home-mode flag is
                        // switched on, the same order the normal path uses.
                        maid.getSchedulePos().setHomeModeEnable(maid, homePos);
                        maid.setHomeModeEnable(true);
                        player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.maid_sent_to_work",
                                maid.getDisplayName().getString(), entry.name()));
                        return;
                    }
                }

                // 传送女仆并注册本次的家
                MaidTeleporter.teleportMaidToPos(maid, level, pos);
                // 跨维度传送后，目标维度里的女仆是新实体，家要设在它身上
                if (level.getEntity(maid.getUUID()) instanceof EntityMaid moved) maid = moved;
                // pos is the work block itself and homePos is the adjusted position from above.
                // The two can differ only when Sable is loaded.
                SableCompat.registerManagedHome(level, maid, pos, homePos);

                // 设置为回家模式
                maid.getSchedulePos().setHomeModeEnable(maid, homePos);
                maid.setHomeModeEnable(true);

                // The confirmation names the maid by display name and the work block by its entry
                // name.
                player.sendSystemMessage(Component.translatable(
                        "message.tlm_maid_manager.maid_sent_to_work",
                        maid.getDisplayName().getString(), entry.name()));
            }));
        }
    }

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
