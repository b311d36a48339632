/*
 * Serverbound request to bring one maid, named by UUID, to the player. After the direction check
 * and queuing on the server thread, a player holding the tablet triggers a MaidIndex lookup whose
 * flag follows Config.CROSS_DIMENSION. A maid that is found goes to
 * MaidTeleporter.teleportMaidToPlayer. If that search fails, a second search with the flag false
 * decides whether to explain that cross-dimension summoning is disabled.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.MaidTeleporter;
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

public record SummonMaidPacket(UUID maidUuid) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SummonMaidPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "summon_maid"));

    public static final StreamCodec<ByteBuf, SummonMaidPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SummonMaidPacket::maidUuid,
                    SummonMaidPacket::new);

    public static void handle(SummonMaidPacket message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("summon_maid", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // With CROSS_DIMENSION off, the flag is true; with it on, the flag is false and this
            // single search is the only one made.
            EntityMaid maid = MaidIndex.findMaidByUuid(player, message.maidUuid(), !Config.CROSS_DIMENSION.get());
            // Worked case: with CROSS_DIMENSION off and the maid in another dimension, this lookup
            // returns null, the second lookup with false finds her, and the player gets
            // cross_dim_disabled. If no maid is found, or the setting is on and this lookup fails,
            // the request ends with no message.
            if (maid != null) {
                MaidTeleporter.teleportMaidToPlayer(maid, player);
            } else if (!Config.CROSS_DIMENSION.get() &&
                       MaidIndex.findMaidByUuid(player, message.maidUuid(), false) != null) {
                // Maid exists but is currently in another dimension and cross-dim is disabled.
                player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.cross_dim_disabled"));
            }
        }));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
