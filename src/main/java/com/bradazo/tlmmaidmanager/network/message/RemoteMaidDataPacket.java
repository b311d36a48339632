/*
 * Carries one maid's UUID, entity id and saved NBT from server to client, where the handler stores
 * them in RemoteMaidDataCache under that entity id and UUID. The codec writes the UUID, then the
 * id as a VarInt, then the compound tag, and decodes them in that same order through the record
 * constructor.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.util.RemoteMaidDataCache;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record RemoteMaidDataPacket(UUID maidUuid, int entityId, CompoundTag nbt) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RemoteMaidDataPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "remote_maid_data"));

    public static final StreamCodec<ByteBuf, RemoteMaidDataPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RemoteMaidDataPacket::maidUuid,
            ByteBufCodecs.VAR_INT, RemoteMaidDataPacket::entityId,
            ByteBufCodecs.COMPOUND_TAG, RemoteMaidDataPacket::nbt,
            RemoteMaidDataPacket::new);

    public static void handle(final RemoteMaidDataPacket message, final IPayloadContext context) {
        // The payload is ignored unless it came in on the clientbound flow. The cache write is
        // deferred with enqueueWork onto the main thread, and it only runs when the running
        // distribution is the client.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> {
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    RemoteMaidDataCache.put(message.entityId(), message.maidUuid(), message.nbt());
                }
            });
        }
    }

    @Override @NotNull public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
