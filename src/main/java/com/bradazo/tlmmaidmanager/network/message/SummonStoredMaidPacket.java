/*
 * Serverbound request to summon one stored maid, named by UUID, out of a slab. The handler drops
 * deliveries that are not serverbound and queues the rest on the server thread under
 * ServerPacketUtil.runSafely. It requires the tablet in hand and then passes the UUID to
 * ItemMaidManager.summonMaidFromSlab. No message is sent from this handler.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record SummonStoredMaidPacket(UUID maidUuid) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SummonStoredMaidPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "summon_stored_maid"));

    /**
     * The payload is a single UUID written with the vanilla UUID codec.
     */
    public static final StreamCodec<ByteBuf, SummonStoredMaidPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SummonStoredMaidPacket::maidUuid,
                    SummonStoredMaidPacket::new);

    public static void handle(SummonStoredMaidPacket message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("summon_stored_maid", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;
            // Unlike SummonMaidPacket, there is no MaidIndex lookup here; the UUID goes straight
            // to summonMaidFromSlab, which decides the result.
            ItemMaidManager.summonMaidFromSlab(player, message.maidUuid());
        }));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
