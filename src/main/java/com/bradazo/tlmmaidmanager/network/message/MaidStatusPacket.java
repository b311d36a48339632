/*
 * On the client thread, the handler writes one maid's status values into ClientMaidStatusCache.
 * The codec sends the UUID, then trust and fear as var-ints, hunger as a float and the tendency
 * key as a UTF-8 string, and decodes them in the same order. Only packets flowing from server to
 * client are handled.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidStatusCache;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * S → C 推送某只女仆的状态 (信任、恐惧、饥饿、倾向)。
 * 客户端写入 {@link ClientMaidStatusCache}。
 */
public record MaidStatusPacket(UUID maidUuid, int trust, int fear, float hunger, String tendencyKey)
        implements CustomPacketPayload {

    public static final Type<MaidStatusPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "maid_status"));

    /**
     * VAR_INT is compact for small non-negative values but takes five bytes for any negative
     * value.
     */
    public static final StreamCodec<ByteBuf, MaidStatusPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, MaidStatusPacket::maidUuid,
            ByteBufCodecs.VAR_INT, MaidStatusPacket::trust,
            ByteBufCodecs.VAR_INT, MaidStatusPacket::fear,
            ByteBufCodecs.FLOAT, MaidStatusPacket::hunger,
            ByteBufCodecs.STRING_UTF8, MaidStatusPacket::tendencyKey,
            MaidStatusPacket::new
    );

    public static void handle(final MaidStatusPacket message, final IPayloadContext context) {
        // Unlike BackpackContentPacket, the handler has no physical-side check and calls the cache
        // directly once the work is queued.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> ClientMaidStatusCache.update(
                    message.maidUuid(), message.trust(), message.fear(), message.hunger(), message.tendencyKey()));
        }
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
