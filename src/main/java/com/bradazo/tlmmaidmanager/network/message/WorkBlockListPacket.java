/*
 * Carries named, dimension-tagged block positions to the client: STREAM_CODEC frames a capped list
 * of entries, and handle passes the decoded entries to ClientWorkBlockData, acting only on
 * clientbound traffic.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Custom payload: server sends the player's registered work blocks to the client.
 */
public record WorkBlockListPacket(List<Entry> entries) implements CustomPacketPayload {
    public static final Type<WorkBlockListPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "work_block_list"));

    public record Entry(String name, String dimension, int x, int y, int z) {
        /**
         * Applies to both name and dimension; a longer string fails in the codec on write or read.
         */
        private static final int MAX_STRING = 64;

        /**
         * Field order here is the wire order. Var-ints keep small coordinates cheap: y = 64 takes
         * one byte, while any negative value takes five.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.stringUtf8(MAX_STRING), Entry::name,
                        ByteBufCodecs.stringUtf8(MAX_STRING), Entry::dimension,
                        ByteBufCodecs.VAR_INT, Entry::x,
                        ByteBufCodecs.VAR_INT, Entry::y,
                        ByteBufCodecs.VAR_INT, Entry::z,
                        Entry::new
                );
    }

    /**
     * A longer list fails to encode or decode, bounding what one packet can carry.
     */
    public static final int MAX_ENTRIES = 256;

    public static final StreamCodec<ByteBuf, WorkBlockListPacket> STREAM_CODEC =
            StreamCodec.composite(
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), WorkBlockListPacket::entries,
                    WorkBlockListPacket::new
            );

    public static void handle(final WorkBlockListPacket message, final IPayloadContext context) {
        if (context.flow().isClientbound()) {
            // enqueueWork schedules the update on the main thread.
            context.enqueueWork(() -> {
                // The dist check keeps the client-only data class from being touched on a
                // dedicated server.
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    ClientWorkBlockData.updateList(message.entries());
                }
            });
        }
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
