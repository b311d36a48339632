/*
 * Payload-free serverbound request to store every maid at once. After the direction check and
 * queuing on the server thread, the handler requires the tablet in hand and delegates to
 * ItemMaidManager.storeAllMaids. It tells the player something only when the returned count is
 * zero.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record StoreAllMaidsPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StoreAllMaidsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "store_all_maids"));

    /**
     * The record has no fields, so the unit codec writes no bytes and decodes to this single
     * shared instance.
     */
    public static final StreamCodec<ByteBuf, StoreAllMaidsPacket> STREAM_CODEC =
            StreamCodec.unit(new StoreAllMaidsPacket());

    public static void handle(StoreAllMaidsPacket message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("store_all_maids", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;
            int count = ItemMaidManager.storeAllMaids(player);
            // Any zero count, whatever its cause, produces the no_empty_slab message. Nonzero
            // counts send nothing from this handler.
            if (count == 0) {
                player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.no_empty_slab"));
            }
        }));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
