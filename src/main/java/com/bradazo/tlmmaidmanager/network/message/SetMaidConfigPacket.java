package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client → Server: set the home / pickup / ride toggles and the schedule for a single maid.
 *
 * <p>Server first checks that the player holds the tablet, then looks the maid up.
 * A loaded maid owned by the player gets home / pickup / ride and schedule applied
 * directly. A maid that is not loaded is updated through the tablet's stored data
 * (pickup, ride and schedule).
 *
 * <p>{@code scheduleOrdinal} &lt; 0 means "no change"; 3 switches to precise schedule
 * mode, other valid ordinals select the matching {@code MaidSchedule}.
 */
public record SetMaidConfigPacket(UUID maidUuid,
                                   boolean home,
                                   boolean pick,
                                   boolean ride,
                                   int scheduleOrdinal) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetMaidConfigPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "tlm_maid_manager", "set_maid_config"));

    /**
     * scheduleOrdinal can be negative to mean "no change", so it is sent as a signed VAR_INT.
     */
    public static final StreamCodec<ByteBuf, SetMaidConfigPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,              SetMaidConfigPacket::maidUuid,
                    ByteBufCodecs.BOOL,                 SetMaidConfigPacket::home,
                    ByteBufCodecs.BOOL,                 SetMaidConfigPacket::pick,
                    ByteBufCodecs.BOOL,                 SetMaidConfigPacket::ride,
                    ByteBufCodecs.VAR_INT,              SetMaidConfigPacket::scheduleOrdinal,
                    SetMaidConfigPacket::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetMaidConfigPacket message, IPayloadContext context) {
        if (!context.flow().isServerbound()) {
            return;
        }
        context.enqueueWork(() -> ServerPacketUtil.runSafely("set_maid_config", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) {
                return;
            }
            if (!ItemMaidManager.hasTabletInHand(player)) {
                return;
            }

            EntityMaid maid = findMaid(player, message.maidUuid());
            // A loaded maid owned by someone else matches neither branch and is left unchanged.
            if (maid != null && maid.isOwnedBy(player)) {
                // Loaded Maid, apply flags directly.
                boolean scheduleChanged = message.scheduleOrdinal >= 0;
                applyConfig(player, maid, message);
                if (scheduleChanged) {
                    PacketDistributor.sendToPlayer(player,
                            SyncPreciseSchedulePacket.from(maid));
                }
            } else if (maid == null) {
                // Maid not loaded: update the stored maid data instead.
                ItemMaidManager.updateStoredMaid(player, message.maidUuid(), m -> {
                    if (m.isPickup() != message.pick) m.setPickup(message.pick);
                    if (m.isRideable() != message.ride) m.setRideable(message.ride);
                    applyScheduleOrdinal(m, message.scheduleOrdinal);
                    // Sync precise schedule data to the client when a schedule was sent
                    if (message.scheduleOrdinal >= 0) {
                        PacketDistributor.sendToPlayer(player, SyncPreciseSchedulePacket.from(m));
                    }
                });
            }
        }));
    }

    /**
     * Look up a maid entity with the given UUID through {@link MaidIndex};
     * the cross-dimension config decides whether the search is limited
     * to the player's current level.
     */
    private static EntityMaid findMaid(ServerPlayer player, UUID uuid) {
        // If cross-dimension is off, the lookup is limited to the player's current level.
        return MaidIndex.findMaidByUuid(player, uuid,
                !com.bradazo.tlmmaidmanager.Config.CROSS_DIMENSION.get());
    }

    /** Loaded-entity path: apply home / pickup / ride flags and schedule on the entity. */
    private static void applyConfig(ServerPlayer player, EntityMaid maid, SetMaidConfigPacket msg) {
        if (maid.isHomeModeEnable() != msg.home) {
            if (msg.home) {
                // Before enabling home mode, make sure a configured schedule position is in this dimension and nearby.
                SchedulePos schedulePos = maid.getSchedulePos();
                if (schedulePos.isConfigured()) {
                    ResourceLocation dimension = schedulePos.getDimension();
                    if (!dimension.equals(maid.level().dimension().location())) {
                        player.sendSystemMessage(Component.translatable(
                                "message.tlm_maid_manager.schedule_pos_dimension"));
                        // This early return also skips the pickup, ride and schedule updates for
                        // this packet.
                        return;
                    }
                    BlockPos nearestPos = schedulePos.getNearestPos(maid);
                    // 1024 is 32 squared: e.g. a position 33 blocks away gives 1089 and is
                    // refused.
                    if (nearestPos != null && nearestPos.distSqr(maid.blockPosition()) > 1024) {
                        player.sendSystemMessage(Component.translatable(
                                "message.tlm_maid_manager.schedule_pos_too_far"));
                        return;
                    }
                }
                // Home is anchored at the maid's current block position.
                schedulePos.setHomeModeEnable(maid, maid.blockPosition());
            } else {
                // Disabling home mode restricts the maid around the origin using the non-home
                // range.
                maid.restrictTo(BlockPos.ZERO,
                        com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig
                                .MAID_NON_HOME_RANGE.get());
            }
            // Not reached when one of the checks above refuses home mode.
            maid.setHomeModeEnable(msg.home);
        }
        if (maid.isPickup() != msg.pick) {
            maid.setPickup(msg.pick);
        }
        if (maid.isRideable() != msg.ride) {
            maid.setRideable(msg.ride);
            // When riding is disabled, dismount the maid unless she is sitting or on a broom that is in the air.
            net.minecraft.world.entity.Entity vehicle = maid.getVehicle();
            // A sitting maid, or one on a broom that is in the air, stays mounted even when riding
            // is turned off.
            boolean blocklisted = (vehicle instanceof com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit)
                    || (vehicle instanceof com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom broom && !broom.onGround());
            if (!msg.ride && vehicle != null && !blocklisted) {
                maid.stopRiding();
            }
        }
        applyScheduleOrdinal(maid, msg.scheduleOrdinal);
    }

    /**
     * Apply a schedule ordinal; 3 switches to precise mode, a negative value changes nothing.
     */
    private static void applyScheduleOrdinal(EntityMaid maid, int ordinal) {
        if (ordinal < 0) {
            return;
        }
        // Ordinal 3 is handled before the enum range check and only switches the mode on. The
        // current MaidSchedule is kept.
        if (ordinal == 3) {
            if (!PreciseScheduleData.isPreciseMode(maid)) {
                PreciseScheduleData.setMode(maid, true, (ServerLevel) maid.level());
            }
        } else if (ordinal >= 0 && ordinal < com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule.values().length) {
            if (PreciseScheduleData.isPreciseMode(maid)) {
                PreciseScheduleData.setMode(maid, false, (ServerLevel) maid.level());
            }
            com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule schedule =
                    com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule.values()[ordinal];
            if (maid.getSchedule() != schedule) {
                maid.setSchedule(schedule);
                // The restriction is rebuilt for the new schedule. In home mode the maid then
                // walks to the new centre at speed 0.7, stopping within 3 blocks.
                maid.getSchedulePos().restrictTo(maid);
                if (maid.isHomeModeEnable()) {
                    net.minecraft.world.entity.ai.behavior.BehaviorUtils.setWalkAndLookTargetMemories(
                            maid, maid.getRestrictCenter(), 0.7F, 3);
                }
            }
        }
    }
}
