/*
 * Answers a client query for one maid's status by sending back a MaidStatusPacket. On the server
 * thread the handler requires a tablet in hand. Only when CallResponseCompat reports itself loaded
 * does it find the maid by UUID through MaidIndex and read trust, fear, hunger and tendency from
 * it. Any value it cannot read keeps its default, so every request that passes the tablet check
 * gets a reply.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.CallResponseCompat;
import com.bradazo.tlmmaidmanager.util.MaidIndex;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record RequestMaidStatusPacket(UUID maidUuid) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestMaidStatusPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "request_maid_status"));

    public static final StreamCodec<ByteBuf, RequestMaidStatusPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RequestMaidStatusPacket::maidUuid,
            RequestMaidStatusPacket::new);

    public static void handle(final RequestMaidStatusPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("request_maid_status", () -> {
                Player sender = context.player();
                if (!(sender instanceof ServerPlayer player)) return;
                if (!ItemMaidManager.hasTabletInHand(player)) return;

                // These defaults are what gets sent when the integration is absent, the maid is
                // not found or a reading returns null. For example, a missing maid yields trust
                // -1, fear -1, hunger -1.0 and an empty tendency.
                int trust = -1, fear = -1;
                float hunger = -1;
                String tendency = "";

                if (CallResponseCompat.isLoaded()) {
                    EntityMaid maid = MaidIndex.findMaidByUuid(player, message.maidUuid(), false);
                    if (maid != null) {
                        // The array from getEmotion is read as trust at index 0 and fear at index
                        // 1 for this player. A null result leaves both at -1, while hunger and
                        // tendency are still read.
                        int[] emotion = CallResponseCompat.getEmotion(maid, player.getUUID());
                        if (emotion != null) {
                            trust = emotion[0];
                            fear = emotion[1];
                        }
                        hunger = CallResponseCompat.getHunger(maid);
                        String t = CallResponseCompat.getTendency(maid, player.getUUID());
                        if (t != null) tendency = t;
                    }
                }

                PacketDistributor.sendToPlayer(player,
                        new MaidStatusPacket(message.maidUuid(), trust, fear, hunger, tendency));
            }));
        }
    }

    @Override @NotNull public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
