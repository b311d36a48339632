/*
 * Changes the task assigned to one slot of a maid's schedule at a client's request. handle
 * resolves and ownership-checks the maid, turns the task id string into a ResourceLocation, and
 * passes it to PreciseScheduleData.setSlotTask with the slot index. A true result leads to
 * persisting a detached maid and sending a SyncPreciseSchedulePacket back. A false result stops
 * the request there.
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

/** C2S 修改某段的任务。 */
public record PreciseSetTaskPacket(int maidId, int slotIndex, String taskUid) implements CustomPacketPayload {
    public static final Type<PreciseSetTaskPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "precise_set_task")
    );

    /**
     * The task id is sent as a plain UTF-8 string and parsed only on the server.
     */
    public static final StreamCodec<ByteBuf, PreciseSetTaskPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PreciseSetTaskPacket::maidId,
            ByteBufCodecs.VAR_INT, PreciseSetTaskPacket::slotIndex,
            ByteBufCodecs.STRING_UTF8, PreciseSetTaskPacket::taskUid,
            PreciseSetTaskPacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PreciseSetTaskPacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("precise_set_task", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                Entity entity = RemoteEntityLookup.findAcrossLevels(player.getCommandSenderWorld(), message.maidId());
                // The stored-maid registry is the fallback source when no entity in a level has
                // this id.
                if (entity == null) entity = com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.get(message.maidId());
                if (!(entity instanceof EntityMaid) || !((EntityMaid) entity).isOwnedBy(player)) {
                    return;
                }
                EntityMaid maid = (EntityMaid) entity;
                // ResourceLocation.tryParse returns null for a string that is not a valid resource
                // location instead of throwing. That null is passed on to setSlotTask unchanged.
                ResourceLocation taskId = ResourceLocation.tryParse(message.taskUid());
                boolean handled = PreciseScheduleData.setSlotTask(maid, message.slotIndex(), taskId);
                // A refused change ends the request with no save and no reply.
                if (!handled) return;
                // Only a maid that is not added to a level is written back through the registry.
                if (!maid.isAddedToLevel()) {
                    com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry.persist(maid);
                }
                // The client gets the whole schedule back after a successful change.
                PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(maid));
            }));
        }
    }
}
