/*
 * Clientbound incremental update to the client's maid list. Entries in changed carry MaidData, and
 * entries in removed are UUIDs of maids to drop. The handler ignores serverbound deliveries and
 * queues work. Only on a physical client does it hand both lists to
 * ClientMaidData.applyMaidListDiff.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record SyncMaidListDiffPacket(
        List<SyncMaidListPacket.MaidData> changed,
        List<UUID> removed) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncMaidListDiffPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "sync_maid_list_diff"));

    /**
     * Both lists are written in the order changed, then removed. Each list is capped at
     * SyncMaidListPacket.MAX_MAIDS, and a list longer than that cap makes decoding fail rather
     * than being truncated.
     */
    public static final StreamCodec<ByteBuf, SyncMaidListDiffPacket> STREAM_CODEC =
            StreamCodec.composite(
                    SyncMaidListPacket.MaidData.STREAM_CODEC.apply(ByteBufCodecs.list(SyncMaidListPacket.MAX_MAIDS)), SyncMaidListDiffPacket::changed,
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list(SyncMaidListPacket.MAX_MAIDS)), SyncMaidListDiffPacket::removed,
                    SyncMaidListDiffPacket::new);

    public static void handle(SyncMaidListDiffPacket message, IPayloadContext context) {
        // Serverbound deliveries of this packet are dropped.
        if (!context.flow().isClientbound()) return;
        context.enqueueWork(() -> {
            // The physical-side check means ClientMaidData is only reached when running as a
            // client distribution.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientMaidData.applyMaidListDiff(message.changed(), message.removed());
            }
        });
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
