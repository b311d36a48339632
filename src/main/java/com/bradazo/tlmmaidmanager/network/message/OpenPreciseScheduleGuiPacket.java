/*
 * Handles a client request to open the schedule editor menu for one maid. On the server thread,
 * handle looks up the maid id with RemoteEntityLookup and, if that finds nothing, with
 * StoredMaidContainerRegistry. It drops the request unless the result is an EntityMaid owned by
 * the sender. Otherwise it opens a PreciseScheduleContainer menu for that maid and then pushes a
 * SyncPreciseSchedulePacket built from the maid. Only the maid's integer entity id travels on the
 * wire.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.inventory.PreciseScheduleContainer;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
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
 * C2S 请求打开日程编排器 GUI。服务端校验女仆归属并打开菜单,然后下发一份初始
 * {@link SyncPreciseSchedulePacket} 给玩家。
 */
public record OpenPreciseScheduleGuiPacket(int maidId) implements CustomPacketPayload {
    public static final Type<OpenPreciseScheduleGuiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_precise_schedule_gui")
    );

    /**
     * The wire format is one varint, the runtime entity id that getId() returns, not the maid's
     * UUID.
     */
    public static final StreamCodec<ByteBuf, OpenPreciseScheduleGuiPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenPreciseScheduleGuiPacket::maidId,
            OpenPreciseScheduleGuiPacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenPreciseScheduleGuiPacket message, IPayloadContext context) {
        // Packets on the client-bound flow are ignored. The work is queued so that the entity
        // lookup and the menu opening run on the server thread, not on the network thread.
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("open_precise_schedule_gui", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                Entity entity = RemoteEntityLookup.findAcrossLevels(player.getCommandSenderWorld(), message.maidId());
                if (entity == null) entity = com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.get(message.maidId());
                // The instanceof test also rejects a null entity, so this one check covers three
                // cases: not found, not a maid, and not owned by this player.
                if (!(entity instanceof EntityMaid) || !((EntityMaid) entity).isOwnedBy(player)) {
                    return;
                }
                EntityMaid maid = (EntityMaid) entity;
                // The extra-data writer sends the id as a fixed 4-byte int, so the client-side
                // menu factory must read it with readInt, not as a varint.
                player.openMenu(
                        PreciseScheduleContainer.create(maid.getId()),
                        buf -> buf.writeInt(maid.getId())
                );
                // 立刻推送一份当前快照
                PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(maid));
            }));
        }
    }
}
