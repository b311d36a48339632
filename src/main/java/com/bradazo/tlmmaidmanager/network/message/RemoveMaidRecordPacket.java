/*
 * Lets a client ask the server to drop one maid from the record list stored on the tablet the
 * player is holding. On the server thread, inside ServerPacketUtil.runSafely, the handler checks
 * that a tablet is in hand and that ensureTabletOwner accepts the player. It then rewrites the
 * MAID_RECORDS component without the entries whose UUID matches the packet.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record RemoveMaidRecordPacket(UUID maidUuid) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RemoveMaidRecordPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "remove_maid_record"));

    public static final StreamCodec<ByteBuf, RemoveMaidRecordPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RemoveMaidRecordPacket::maidUuid,
            RemoveMaidRecordPacket::new);

    @SuppressWarnings("null")
    public static void handle(final RemoveMaidRecordPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("remove_maid_record", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;
                ItemStack tablet = ItemMaidManager.getTabletInHand(player);
                // An empty stack means no tablet was found in hand. Either that or a failed owner
                // check ends the handler with the component untouched.
                if (tablet.isEmpty() || !ItemMaidManager.ensureTabletOwner(player, tablet)) return;
                // The records are copied into a new list before removeIf, so the removal never
                // edits the list that getRecords returned, and set then replaces the component
                // with the copy. If no record matches, the same contents are written back.
                List<ItemMaidManager.MaidRecord> records = new ArrayList<>(ItemMaidManager.getRecords(tablet));
                records.removeIf(r -> r.uuid().equals(message.maidUuid()));
                tablet.set(InitDataComponent.MAID_RECORDS, records);
            }));
        }
    }

    @Override @NotNull public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
