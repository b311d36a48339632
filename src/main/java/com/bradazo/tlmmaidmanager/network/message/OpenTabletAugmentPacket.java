/*
 * Opens the tablet augment menu on the server when a client asks for it. The request carries no
 * fields. The handler ignores anything that does not arrive serverbound. On the main thread it
 * then requires the sender to be a server player holding a tablet, and builds a
 * TabletAugmentContainer shown under a translatable title.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.inventory.TabletAugmentContainer;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record OpenTabletAugmentPacket() implements CustomPacketPayload {

    public static final Type<OpenTabletAugmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_tablet_augment"));

    /**
     * The unit codec writes no bytes and decodes every message to this one instance, so the packet
     * only signals a request.
     */
    public static final StreamCodec<ByteBuf, OpenTabletAugmentPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenTabletAugmentPacket());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenTabletAugmentPacket msg, final IPayloadContext ctx) {
        // Only the client-to-server direction is acted on; the same payload seen travelling the
        // other way is dropped.
        if (!ctx.flow().isServerbound()) return;
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("open_tablet_augment", () -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Without a tablet in hand the request ends here and no menu opens.
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // openMenu supplies the window id and player inventory to the lambda; its third
            // argument is not used.
            player.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new TabletAugmentContainer(windowId, inv),
                    Component.translatable("screen.tlm_maid_manager.augment")
            ));
        }));
    }
}
