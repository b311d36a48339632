/*
 * Payload-free serverbound request to summon all stored maids. Once the direction check passes and
 * the work is queued on the server thread, a player holding the tablet triggers
 * ItemMaidManager.summonAllStoredMaids. This handler sends no message itself.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record SummonAllMaidsPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SummonAllMaidsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "summon_all_maids"));

    /**
     * There are no fields, so the unit codec encodes zero bytes and always decodes to this one
     * shared instance.
     */
    public static final StreamCodec<ByteBuf, SummonAllMaidsPacket> STREAM_CODEC =
            StreamCodec.unit(new SummonAllMaidsPacket());

    public static void handle(SummonAllMaidsPacket message, IPayloadContext context) {
        // Client-bound deliveries return here before anything is queued.
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("summon_all_maids", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;
            // Any outcome or feedback of the summon is left entirely to summonAllStoredMaids.
            ItemMaidManager.summonAllStoredMaids(player);
        }));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
