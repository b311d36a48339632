/*
 * Tells the client to open the tablet dashboard screen. The payload is empty, and the handler
 * ignores it unless it arrives clientbound. On the main thread it calls
 * TabletDashboardScreen.openFromPacket.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.gui.screen.TabletDashboardScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record OpenTabletGuiPacket() implements CustomPacketPayload {

    public static final Type<OpenTabletGuiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_tablet_gui"));

    /**
     * No bytes are written; the payload type alone tells the client what to do.
     */
    public static final StreamCodec<ByteBuf, OpenTabletGuiPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenTabletGuiPacket());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenTabletGuiPacket msg, final IPayloadContext ctx) {
        if (!ctx.flow().isClientbound()) return;
        ctx.enqueueWork(() -> {
            // The physical-side check keeps the client-only screen call from running outside a
            // client environment.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                TabletDashboardScreen.openFromPacket();
            }
        });
    }
}
