// Stand-in for the maid mod's CheckSchedulePosPacket (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.network.message;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server to client: why home mode was refused, as a translation key shown to the player. */
public record CheckSchedulePosPacket(String key) implements CustomPacketPayload {
    public static final Type<CheckSchedulePosPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "check_schedule_pos"));
    public static final StreamCodec<ByteBuf, CheckSchedulePosPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, CheckSchedulePosPacket::key, CheckSchedulePosPacket::new);

    @Override
    public Type<CheckSchedulePosPacket> type() {
        return TYPE;
    }

    public static void handle(CheckSchedulePosPacket message, IPayloadContext context) {
        if (!context.flow().isClientbound()) return;
        context.enqueueWork(() -> context.player().displayClientMessage(Component.translatable(message.key()), false));
    }
}
