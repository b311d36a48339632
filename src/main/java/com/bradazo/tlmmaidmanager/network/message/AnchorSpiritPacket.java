/*
 * Empty client-to-server request that triggers the spirit anchor action for the sending player. It
 * carries no data, and the handler does all the work on the server thread. The action is triggered
 * only if the sender is a server player, holds the tablet and has the anchor augment.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.event.SpiritAnchorHandler;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record AnchorSpiritPacket() implements CustomPacketPayload {
    public static final Type<AnchorSpiritPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "anchor_spirit"));
    /**
     * The unit codec writes no bytes and always decodes to this fixed instance.
     */
    public static final StreamCodec<ByteBuf, AnchorSpiritPacket> STREAM_CODEC = StreamCodec.unit(new AnchorSpiritPacket());

    public static void handle(final AnchorSpiritPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("anchor_spirit", () -> {
                // Senders that are not server players are ignored; the two checks that follow must
                // both pass before trigger is called.
                if (context.player() instanceof ServerPlayer player) {
                    if (!ItemMaidManager.hasTabletInHand(player)) return;
                    if (!SpiritAnchorHandler.hasAnchorAugment(player)) return;
                    SpiritAnchorHandler.trigger(player);
                }
            }));
        }
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
