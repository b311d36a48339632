/*
 * Nudges one boundary of one schedule slot for a maid at a client's request. handle resolves the
 * maid in the same way as the other schedule packets and checks ownership. It then forwards the
 * slot index, the boundary choice and the delta to PreciseScheduleData.adjustBoundary. Only when
 * that call reports success does it persist a detached maid and send a fresh
 * SyncPreciseSchedulePacket back.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * C2S 调整段边界的微调。
 * <p>delta 为 signed byte。
 * <p>which: 0 = 起始边界,其他 = 结束边界。
 */
public record PreciseAdjustBoundaryPacket(int maidId, int slotIndex, byte which, byte delta) implements CustomPacketPayload {
    public static final Type<PreciseAdjustBoundaryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "precise_adjust_boundary")
    );

    /**
     * which and delta each use the single-byte codec, so delta can range from -128 to 127. maidId
     * and slotIndex are sent as varints.
     */
    public static final StreamCodec<ByteBuf, PreciseAdjustBoundaryPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PreciseAdjustBoundaryPacket::maidId,
            ByteBufCodecs.VAR_INT, PreciseAdjustBoundaryPacket::slotIndex,
            ByteBufCodecs.BYTE, PreciseAdjustBoundaryPacket::which,
            ByteBufCodecs.BYTE, PreciseAdjustBoundaryPacket::delta,
            PreciseAdjustBoundaryPacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PreciseAdjustBoundaryPacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("precise_adjust_boundary", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                Entity entity = RemoteEntityLookup.findAcrossLevels(player.getCommandSenderWorld(), message.maidId());
                // If no entity in a level matches the id, the stored-maid registry is checked as a
                // second source.
                if (entity == null) entity = com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.get(message.maidId());
                // Unknown ids, non-maid entities and maids owned by someone else all end here
                // silently, with no reply to the client.
                if (!(entity instanceof EntityMaid) || !((EntityMaid) entity).isOwnedBy(player)) {
                    return;
                }
                EntityMaid maid = (EntityMaid) entity;
                // which is reduced to a boolean here. For example, which=0 with delta=-2 becomes
                // adjustBoundary(maid, slot, true, -2), while which=5 with the same delta passes
                // false.
                boolean handled = PreciseScheduleData.adjustBoundary(
                        maid, message.slotIndex(), message.which() == 0, message.delta()
                );
                // A false result ends the request with no persist and no sync, so the client keeps
                // whatever it showed before.
                if (!handled) return;
                // A maid that is not added to a level has its change saved through the registry's
                // persist. Maids that are in a level skip this step.
                if (!maid.isAddedToLevel()) {
                    com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.persist(maid);
                }
                // The full schedule snapshot is sent back, not just the changed boundary.
                PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(maid));
            }));
        }
    }
}
