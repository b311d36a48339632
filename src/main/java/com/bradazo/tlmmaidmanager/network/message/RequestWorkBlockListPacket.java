/*
 * Answers a client's request for the sender's named work block list. The empty request is accepted
 * only serverbound. On the main thread the handler reads WorkBlockData for the player's current
 * server level and collects the named entries looked up by the player's UUID. It converts each one
 * through SableCompat.toListEntry and sends the collected list back to that player in a
 * WorkBlockListPacket.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client → server: request the named work block list for the sending player.
 * Server replies with a {@link WorkBlockListPacket}.
 */
public record RequestWorkBlockListPacket() implements CustomPacketPayload {

    public static final Type<RequestWorkBlockListPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "request_work_block_list"));

    /**
     * The request itself holds no data; the unit codec decodes it to one shared instance.
     */
    public static final StreamCodec<ByteBuf, RequestWorkBlockListPacket> STREAM_CODEC =
            StreamCodec.unit(new RequestWorkBlockListPacket());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestWorkBlockListPacket msg, final IPayloadContext ctx) {
        if (!ctx.flow().isServerbound()) return;
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("request_work_block_list", () -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The same level is used both to fetch WorkBlockData and to convert each entry.
            ServerLevel level = player.serverLevel();

            // The reply keeps the order getNamedEntries returns. When there are no named entries,
            // an empty list is still sent rather than no reply.
            List<WorkBlockListPacket.Entry> out = new ArrayList<>();
            for (WorkBlockData.Entry e : WorkBlockData.get(level).getNamedEntries(player.getUUID())) {
                out.add(SableCompat.toListEntry(level, e));
            }
            // The reply goes only to the requesting player, not to others in the level.
            PacketDistributor.sendToPlayer(player, new WorkBlockListPacket(out));
        }));
    }
}
