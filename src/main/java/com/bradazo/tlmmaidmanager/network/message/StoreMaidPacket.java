/*
 * Serverbound request to store one maid, named by UUID, into a slab. The handler checks direction,
 * queues work on the server thread, requires the tablet in hand and finds the entity through
 * MaidIndex. It then calls ItemMaidManager.storeMaidToSlab. Depending on that boolean result, it
 * sends either a stored message with the maid's name or the no_empty_slab message. An unknown UUID
 * produces no message at all.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record StoreMaidPacket(UUID maidUuid) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StoreMaidPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "store_maid"));

    /**
     * The only field on the wire is the UUID, encoded with the vanilla UUID codec.
     */
    public static final StreamCodec<ByteBuf, StoreMaidPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, StoreMaidPacket::maidUuid,
                    StoreMaidPacket::new);

    public static void handle(StoreMaidPacket message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("store_maid", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            EntityMaid maid = findMaid(player, message.maidUuid());
            // If no maid with this UUID is found, the request returns silently, unlike a failed
            // store, which does notify the player.
            if (maid == null) return;

            // The display name is read before storeMaidToSlab runs, so the message uses the name
            // the maid had when she was looked up.
            String name = maid.getDisplayName().getString();
            if (ItemMaidManager.storeMaidToSlab(player, maid)) {
                player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.maid_stored", name));
            } else {
                player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.no_empty_slab"));
            }
        }));
    }

    /**
     * This uses the two-argument MaidIndex lookup, without the flag that the summon and mode
     * packets derive from Config.CROSS_DIMENSION.
     */
    private static EntityMaid findMaid(ServerPlayer player, UUID uuid) {
        return MaidIndex.findMaidByUuid(player, uuid);
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
