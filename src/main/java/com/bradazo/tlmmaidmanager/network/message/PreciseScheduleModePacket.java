/*
 * Switches a maid's schedule between precise and non-precise mode at a client's request. After the
 * usual lookup (entity lookup first, then the stored registry) and the ownership check, handle
 * passes the flag and the maid's server level to PreciseScheduleData.setMode. It persists the maid
 * if the maid is not in a level. It then sends a SyncPreciseSchedulePacket in every case, because
 * setMode returns nothing the handler could test.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.util.RemoteEntityLookup;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * C2S 精确编排模式开关。
 */
public record PreciseScheduleModePacket(int maidId, boolean precise) implements CustomPacketPayload {
    public static final Type<PreciseScheduleModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "precise_schedule_mode")
    );

    /**
     * Two fields go on the wire: a varint maid id, then a boolean where true selects precise mode.
     */
    public static final StreamCodec<ByteBuf, PreciseScheduleModePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PreciseScheduleModePacket::maidId,
            ByteBufCodecs.BOOL, PreciseScheduleModePacket::precise,
            PreciseScheduleModePacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PreciseScheduleModePacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("precise_schedule_mode", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                Entity entity = RemoteEntityLookup.findAcrossLevels(player.getCommandSenderWorld(), message.maidId());
                // The same two-step lookup as the other schedule packets: first entities in
                // levels, then the stored-maid registry.
                if (entity == null) entity = com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.get(message.maidId());
                if (!(entity instanceof EntityMaid) || !((EntityMaid) entity).isOwnedBy(player)) {
                    return;
                }
                EntityMaid maid = (EntityMaid) entity;
                // setMode needs a ServerLevel, so the maid's own level is cast and passed. The
                // player's level is not used, because the lookup may find the maid in a different
                // dimension.
                ServerLevel serverLevel = (ServerLevel) maid.getCommandSenderWorld();
                PreciseScheduleData.setMode(maid, message.precise(), serverLevel);
                // This runs after setMode, so a detached maid is saved with its new mode already
                // in place.
                if (!maid.isAddedToLevel()) {
                    com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.persist(maid);
                }
                // There is no early return before this line, so every request that passes the
                // ownership check gets a snapshot back.
                PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(maid));
            }));
        }
    }
}
