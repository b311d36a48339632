/*
 * Serverbound request to change one maid's task, carrying the maid's UUID and the task id as text.
 * The handler drops deliveries that are not serverbound, queues the rest on the server thread
 * under ServerPacketUtil.runSafely, and returns early unless ItemMaidManager.hasTabletInHand
 * accepts the player. It then parses the id and looks the maid up through MaidIndex. A loaded maid
 * gets the task directly; otherwise the same change is routed through
 * ItemMaidManager.updateStoredMaid.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record SetMaidModePacket(UUID maidUuid, String taskUid) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetMaidModePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "set_maid_mode"));

    /**
     * Wire order is the UUID and then a UTF-8 string, matching the record components; changing the
     * order on one side only breaks decoding.
     */
    public static final StreamCodec<ByteBuf, SetMaidModePacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SetMaidModePacket::maidUuid,
                    ByteBufCodecs.STRING_UTF8, SetMaidModePacket::taskUid,
                    SetMaidModePacket::new);

    public static void handle(SetMaidModePacket message, IPayloadContext context) {
        // Packets arriving on the client side are ignored before any work is queued.
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> ServerPacketUtil.runSafely("set_maid_mode", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // tryParse returns null for text that is not a valid resource location, such as one
            // containing spaces, so bad input ends the request here instead of throwing.
            ResourceLocation taskId = ResourceLocation.tryParse(message.taskUid());
            if (taskId == null) return;

            // The third argument is the negation of Config.CROSS_DIMENSION, so the lookup mode
            // follows that setting as in SummonMaidPacket.
            EntityMaid maid = MaidIndex.findMaidByUuid(player, message.maidUuid(), !Config.CROSS_DIMENSION.get());
            if (maid != null) {
                TaskManager.findTask(taskId).ifPresent(maid::setTask);
            } else {
                // When no entity is found, the same task lookup is applied through
                // updateStoredMaid. An unknown task id gives an empty Optional, so neither branch
                // changes anything.
                ItemMaidManager.updateStoredMaid(player, message.maidUuid(), m ->
                    TaskManager.findTask(taskId).ifPresent(m::setTask)
                );
            }
        }));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
