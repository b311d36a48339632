/*
 * Carries one maid's precise-schedule state from server to client: the mode flag and the slot
 * list, keyed by both entity id and UUID. On the server, from reads the state straight off a live
 * maid. The codec writes id, UUID, flag and slots in that order. On the client, handle defers to
 * the main thread and passes all four values to ClientPreciseScheduleData.update.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.client.data.ClientPreciseScheduleData;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Server -> Client: 精确调度数据同步（开关和槽位列表）。
 */
public record SyncPreciseSchedulePacket(
        int maidId,
        UUID maidUuid,
        boolean preciseMode,
        List<PreciseScheduleData.PreciseSlot> slots
) implements CustomPacketPayload {

    public static final Type<SyncPreciseSchedulePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "sync_precise_schedule")
    );

    /**
     * The component order here is the wire order. The slot list is built with ByteBufCodecs.list()
     * and no maximum, so unlike the maid list it has no size cap at this level.
     */
    public static final StreamCodec<ByteBuf, SyncPreciseSchedulePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncPreciseSchedulePacket::maidId,
            UUIDUtil.STREAM_CODEC, SyncPreciseSchedulePacket::maidUuid,
            ByteBufCodecs.BOOL, SyncPreciseSchedulePacket::preciseMode,
            PreciseScheduleData.PreciseSlot.STREAM_CODEC.apply(ByteBufCodecs.list()),
            SyncPreciseSchedulePacket::slots,
            SyncPreciseSchedulePacket::new
    );

    /**
     * Must be called on the server with a live maid. It reads the current flag and slots through
     * PreciseScheduleData at the moment the packet is built.
     */
    public static SyncPreciseSchedulePacket from(EntityMaid maid) {
        return new SyncPreciseSchedulePacket(
                maid.getId(),
                maid.getUUID(),
                PreciseScheduleData.isPreciseMode(maid),
                PreciseScheduleData.getSlots(maid)
        );
    }

    /**
     * Drops anything not clientbound. The update runs on the main thread through enqueueWork.
     */
    public static void handle(SyncPreciseSchedulePacket message, IPayloadContext context) {
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> ClientPreciseScheduleData.update(
                    message.maidId(),
                    message.maidUuid(),
                    message.preciseMode(),
                    message.slots()
            ));
        }
    }

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
