/*
 * A server-to-client instruction to open one of two work block screens for a block position. The
 * handler acts only on the client-bound flow and only on a client distribution. It rebuilds the
 * BlockPos from the three integers and uses the named flag to choose the screen.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.gui.screen.MaidSelectForWorkBlockScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.WorkBlockNameScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * S2C：让客户端打开工作方块 UI。
 * 命名工作方块 → 女仆选择界面；未命名工作方块 → 命名界面。
 */
public record OpenWorkBlockUiPacket(boolean named, int x, int y, int z) implements CustomPacketPayload {
    public static final Type<OpenWorkBlockUiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_work_block_ui")
    );

    /**
     * The wire order is named, then x, y, z, each coordinate as a varint. Both sides share this
     * codec, so the order must match the record components.
     */
    public static final StreamCodec<ByteBuf, OpenWorkBlockUiPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OpenWorkBlockUiPacket::named,
            ByteBufCodecs.VAR_INT, OpenWorkBlockUiPacket::x,
            ByteBufCodecs.VAR_INT, OpenWorkBlockUiPacket::y,
            ByteBufCodecs.VAR_INT, OpenWorkBlockUiPacket::z,
            OpenWorkBlockUiPacket::new
    );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenWorkBlockUiPacket message, IPayloadContext context) {
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> {
                // This guard keeps the calls into client-only screen classes from running on a
                // dedicated server, where the handler then does nothing.
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    // The position is rebuilt from the raw integers exactly as the server sent
                    // them, with no range check here.
                    BlockPos pos = new BlockPos(message.x(), message.y(), message.z());
                    if (message.named()) {
                        MaidSelectForWorkBlockScreen.openFromPacket(pos);
                    } else {
                        WorkBlockNameScreen.openFromPacket(pos);
                    }
                }
            });
        }
    }
}
