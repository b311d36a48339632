/*
 * Assigns a named anchor to one slot of a maid's schedule at a client's request. handle resolves
 * and ownership-checks the maid like the other schedule packets, then passes the slot index and
 * the raw name string to PreciseScheduleData.setSlotAnchor. Only when that call returns true are
 * the persist step and the reply snapshot carried out.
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

/** C2S 为某段设置锚点。 */
public record PreciseSetAnchorPacket(int maidId, int slotIndex, String anchorName) implements CustomPacketPayload {
    public static final Type<PreciseSetAnchorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "precise_set_anchor")
    );

    /**
     * The fields are sent in order: a varint maid id, a varint slot index, then the anchor name as
     * a UTF-8 string.
     */
    public static final StreamCodec<ByteBuf, PreciseSetAnchorPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PreciseSetAnchorPacket::maidId,
            ByteBufCodecs.VAR_INT, PreciseSetAnchorPacket::slotIndex,
            ByteBufCodecs.STRING_UTF8, PreciseSetAnchorPacket::anchorName,
            PreciseSetAnchorPacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PreciseSetAnchorPacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("precise_set_anchor", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                Entity entity = RemoteEntityLookup.findAcrossLevels(player.getCommandSenderWorld(), message.maidId());
                // If the lookup across levels misses, the stored-maid registry is tried before the
                // request is given up.
                if (entity == null) entity = com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.get(message.maidId());
                if (!(entity instanceof EntityMaid) || !((EntityMaid) entity).isOwnedBy(player)) {
                    return;
                }
                EntityMaid maid = (EntityMaid) entity;
                // The name string is passed on exactly as received. This handler does no trimming
                // or emptiness check; any such rule belongs to setSlotAnchor.
                boolean handled = PreciseScheduleData.setSlotAnchor(
                        maid, message.slotIndex(), message.anchorName()
                );
                // If setSlotAnchor refuses the change, nothing is saved and no sync is sent back.
                if (!handled) return;
                // Only maids outside any level are persisted through the registry here. In-level
                // maids skip this step.
                if (!maid.isAddedToLevel()) {
                    com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.persist(maid);
                }
                // The reply is the full schedule snapshot, so the client screen is refreshed from
                // server state rather than from its own edit.
                PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(maid));
            }));
        }
    }
}
