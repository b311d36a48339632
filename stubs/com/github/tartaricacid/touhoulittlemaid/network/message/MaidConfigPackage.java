// Stand-in for the maid mod's MaidConfigPackage (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.network.message;

import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.github.tartaricacid.touhoulittlemaid.init.InitTrigger;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by a maid's GUI: her home mode, pickup, ride and schedule settings. */
public record MaidConfigPackage(int id, boolean home, boolean pick, boolean ride, MaidSchedule schedule) implements CustomPacketPayload {
    public static final Type<MaidConfigPackage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid_config"));
    public static final StreamCodec<ByteBuf, MaidConfigPackage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MaidConfigPackage::id,
            ByteBufCodecs.BOOL, MaidConfigPackage::home,
            ByteBufCodecs.BOOL, MaidConfigPackage::pick,
            ByteBufCodecs.BOOL, MaidConfigPackage::ride,
            ByteBufCodecs.VAR_INT.map(i -> MaidSchedule.values()[i], MaidSchedule::ordinal), MaidConfigPackage::schedule,
            MaidConfigPackage::new);

    @Override
    public Type<MaidConfigPackage> type() {
        return TYPE;
    }

    /** On the server: the sender's own maid in the sender's level takes the settings. */
    public static void handle(MaidConfigPackage message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sender)) return;
            if (!(sender.level().getEntity(message.id()) instanceof EntityMaid maid) || !maid.isOwnedBy(sender)) return;
            if (maid.isHomeModeEnable() != message.home()) setHome(message.home(), sender, maid);
            maid.setPickup(message.pick());
            maid.setRideable(message.ride());
            if (!message.ride() && maid.isPassenger()) maid.stopRiding();
            if (maid.getSchedule() != message.schedule()) {
                maid.setSchedule(message.schedule());
                maid.getSchedulePos().restrictTo(maid);
                ((MaidEventTrigger) InitTrigger.MAID_EVENT.get()).trigger(sender, "switch_schedule");
            }
        });
    }

    /** Home mode is refused (with a message) when her configured home is in another dimension or over 32 blocks away. */
    private static void setHome(boolean home, ServerPlayer sender, EntityMaid maid) {
        SchedulePos pos = maid.getSchedulePos();
        if (home) {
            if (pos.isConfigured()) {
                String problem = !pos.getDimension().equals(maid.level().dimension().location()) ? "dimension"
                        : pos.getNearestPos(maid).distSqr(maid.blockPosition()) > 1024 ? "too_far" : null;
                if (problem != null) {
                    PacketDistributor.sendToPlayer(sender, new CheckSchedulePosPacket("message.touhou_little_maid.check_schedule_pos." + problem));
                    return;
                }
            }
            pos.setHomeModeEnable(maid, maid.blockPosition());
        } else {
            maid.restrictTo(BlockPos.ZERO, MaidConfig.MAID_NON_HOME_RANGE.get());
        }
        maid.setHomeModeEnable(home);
    }
}
