/*
 * Takes over server handling of maid config packets so that the sender can change a maid they own
 * even when it is in another level or stored outside any level. The maid is looked up first across
 * levels, then in StoredMaidContainerRegistry. A stored maid only has pickup, ride and schedule
 * updated and is then persisted; its home flag is not applied. A maid in a level gets the full
 * side effects: home checks, dismounting, re-restriction and the advancement trigger. The original
 * handler is cancelled in every case, including packets that are not serverbound.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.github.tartaricacid.touhoulittlemaid.init.InitTrigger;
import com.github.tartaricacid.touhoulittlemaid.network.message.CheckSchedulePosPacket;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidConfigPackage;
import com.bradazo.tlmmaidmanager.util.RemoteEntityLookup;
import com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MaidConfigPackage.class)
public abstract class TlmMaidConfigPackageMixin {
    @Inject(method = "handle(Lcom/github/tartaricacid/touhoulittlemaid/network/message/MaidConfigPackage;Lnet/neoforged/neoforge/network/handling/IPayloadContext;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private static void tlmmaidmanager$remoteConfig(MaidConfigPackage message, IPayloadContext context, CallbackInfo ci) {
        // Packets flowing the other way do nothing here but are still cancelled below.
        if (context.flow().isServerbound()) {
            // The work is queued onto the main thread because it changes entity state.
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player instanceof ServerPlayer sender) {
                    // message.id() is matched as an entity id, starting from the sender's own
                    // level.
                    Entity entity = RemoteEntityLookup.findAcrossLevels(sender.getCommandSenderWorld(), message.id());
                    if (entity == null) {
                        entity = StoredMaidContainerRegistry.get(message.id());
                    }
                    // A missing entity, a non-maid or a maid owned by someone else is ignored
                    // without any reply.
                    if (entity instanceof EntityMaid maid && maid.isOwnedBy(sender)) {
                        // Stored maids are not in a level: only update data and persist it
                        if (!maid.isAddedToLevel()) {
                            if (maid.isPickup() != message.pick()) maid.setPickup(message.pick());
                            if (maid.isRideable() != message.ride()) maid.setRideable(message.ride());
                            if (maid.getSchedule() != message.schedule()) {
                                maid.setSchedule(message.schedule());
                            }
                            StoredMaidContainerRegistry.persist(maid);
                        } else {
                        // Called only when the flag differs; handleHome may refuse the change and
                        // leave the flag unchanged.
                        if (maid.isHomeModeEnable() != message.home()) {
                            tlmmaidmanager$handleHome(message, sender, maid);
                        }
                        if (maid.isPickup() != message.pick()) maid.setPickup(message.pick());
                        if (maid.isRideable() != message.ride()) {
                            maid.setRideable(message.ride());
                            Entity vehicle = maid.getVehicle();
                            // Riding is stopped only when riding is turned off, there is a vehicle
                            // and the vehicle is not one of the exempt kinds.
                            if (!message.ride() && vehicle != null && !tlmmaidmanager$isStopRideBlocklist(vehicle)) {
                                maid.stopRiding();
                            }
                        }
                        if (maid.getSchedule() != message.schedule()) {
                            maid.setSchedule(message.schedule());
                            // The new schedule re-applies the schedule position restriction; in
                            // home mode the maid is also sent walking toward the restrict centre
                            // at speed 0.7, stopping within 3.
                            maid.getSchedulePos().restrictTo(maid);
                            if (maid.isHomeModeEnable()) {
                                BehaviorUtils.setWalkAndLookTargetMemories(maid, maid.getRestrictCenter(), 0.7f, 3);
                            }
                            LivingEntity owner = maid.getOwner();
                            if (owner instanceof ServerPlayer serverPlayer) {
                                ((MaidEventTrigger)InitTrigger.MAID_EVENT.get()).trigger(serverPlayer, "switch_schedule");
                            }
                        }
                        }
                    }
                }
            });
        }
        ci.cancel();
    }

    /**
     * Enabling home mode is refused with a message to the sender when the configured schedule
     * position is in another dimension or too far away. An unconfigured position makes home mode
     * start at the maid's own block. Disabling restricts around BlockPos.ZERO with the configured
     * non-home range. The flag is set only after these checks pass.
     */
    private static void tlmmaidmanager$handleHome(MaidConfigPackage message, ServerPlayer sender, EntityMaid maid) {
        if (message.home()) {
            SchedulePos schedulePos = maid.getSchedulePos();
            if (schedulePos.isConfigured()) {
                ResourceLocation dimension = schedulePos.getDimension();
                if (!dimension.equals(maid.getCommandSenderWorld().dimension().location())) {
                    PacketDistributor.sendToPlayer(sender, new CheckSchedulePosPacket("message.touhou_little_maid.check_schedule_pos.dimension"));
                    return;
                }
                BlockPos nearestPos = schedulePos.getNearestPos(maid);
                // 1024 is 32 squared, so a nearest position 40 blocks away on one axis (1600) is
                // rejected, while one exactly 32 away (1024) is accepted.
                if (nearestPos != null && nearestPos.distSqr(maid.blockPosition()) > 1024.0) {
                    PacketDistributor.sendToPlayer(sender, new CheckSchedulePosPacket("message.touhou_little_maid.check_schedule_pos.too_far"));
                    return;
                }
            }
            schedulePos.setHomeModeEnable(maid, maid.blockPosition());
        } else {
            maid.restrictTo(BlockPos.ZERO, MaidConfig.MAID_NON_HOME_RANGE.get());
        }
        maid.setHomeModeEnable(message.home());
    }

    /**
     * Sit entities, and brooms that are off the ground, are not dismounted; a grounded broom is.
     */
    private static boolean tlmmaidmanager$isStopRideBlocklist(Entity vehicle) {
        boolean isSit = vehicle instanceof EntitySit;
        boolean isBroom = vehicle instanceof EntityBroom broom && !broom.onGround();
        return isSit || isBroom;
    }
}
