/*
 * Serves a client's request for a full copy of one owned maid's data as a RemoteMaidDataPacket.
 * The server handler needs a tablet in hand and first tries findMaidOrLoadChunk for the maid.
 * Failing that, it rebuilds the maid from data stored on the tablet and gives it a fresh id from
 * SHADOW_ID. The maid's NBT, saved with saveWithoutId, is sent together with its UUID and id,
 * which the client side uses as cache keys.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record RequestRemoteMaidDataPacket(UUID maidUuid) implements CustomPacketPayload {
    // Entity ids handed out to maids rebuilt from tablet data
    private static final AtomicInteger SHADOW_ID = new AtomicInteger(0x10000000);

    public static final CustomPacketPayload.Type<RequestRemoteMaidDataPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "request_remote_maid_data"));

    public static final StreamCodec<ByteBuf, RequestRemoteMaidDataPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RequestRemoteMaidDataPacket::maidUuid,
            RequestRemoteMaidDataPacket::new);

    public static void handle(final RequestRemoteMaidDataPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("request_remote_maid_data", () -> {
            Player sender = context.player();
            if (sender instanceof ServerPlayer player) {
                if (!ItemMaidManager.hasTabletInHand(player)) return;
                EntityMaid maid = ItemMaidManager.findMaidOrLoadChunk(player, message.maidUuid());
                if (maid == null) {
                    // Fall back to tablet-stored data
                    maid = ItemMaidManager.deserializeMaidFromTablet(player, message.maidUuid());
                    // A rebuilt maid takes the next counter value, so the first gets 0x10000001
                    // and the next 0x10000002. The id is set before saving, so the reply carries
                    // it.
                    if (maid != null) maid.setId(SHADOW_ID.incrementAndGet());
                }
                // The ownership and alive checks apply to live and rebuilt maids alike. If either
                // fails, or neither source yields a maid, no reply is sent.
                if (maid != null && maid.isOwnedBy(player) && maid.isAlive()) {
                    CompoundTag nbt = new CompoundTag();
                    maid.saveWithoutId(nbt);
                    PacketDistributor.sendToPlayer(player, new RemoteMaidDataPacket(maid.getUUID(), maid.getId(), nbt));
                }
            }
        }));
        }
    }

    @Override @NotNull public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
