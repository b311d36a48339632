/*
 * Lets a player open the tablet screen from a tablet worn in a Curios slot instead of one held in
 * hand. The empty request is accepted only serverbound. On the main thread the handler requires a
 * server player and a loaded curios mod, then fetches the stack through CuriosTabletIntegration.
 * It opens the GUI only when that stack is non-empty and ItemMaidManager.ensureTabletOwner returns
 * true for it.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Packet to open tablet from Curios slot
 */
public record OpenTabletFromCuriosPacket() implements CustomPacketPayload {

    public static final Type<OpenTabletFromCuriosPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_tablet_from_curios"));

    /**
     * No fields are encoded; each decoded message is the same unit instance.
     */
    public static final StreamCodec<ByteBuf, OpenTabletFromCuriosPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenTabletFromCuriosPacket());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handle packet on server side
     */
    public static void handle(OpenTabletFromCuriosPacket msg, final IPayloadContext ctx) {
        if (!ctx.flow().isServerbound()) return;
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("open_tablet_from_curios", () -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Checking the mod list first means CuriosTabletIntegration is reached only when
            // curios is installed.
            if (!ModList.get().isLoaded("curios")) return;

            ItemStack tablet = CuriosTabletIntegration.getTabletFromCurios(player);
            // An empty stack means no tablet was found in the slots. Short-circuiting means the
            // owner check never runs for an empty stack.
            if (!tablet.isEmpty() && ItemMaidManager.ensureTabletOwner(player, tablet)) {
                ItemMaidManager.openTabletGui(player, tablet);
            }
        }));
    }
}
