/*
 * Takes over the maid brain's schedule-driven activity switching while precise mode is on, and
 * leaves the original code running otherwise. Both the behaviour's start and the static
 * updateActivityFromSchedule are cancelled at HEAD and routed to preciseUpdateActivity. Once more
 * than 20 ticks have passed since the Brain's lastScheduleUpdate, that method queues the slot task
 * change and lets PreciseScheduleData move the maid to the slot anchor. It then sets the brain's
 * activity. The target comes from the current hour's slot task: WORK for any non-idle task,
 * otherwise REST from hour 16 on and IDLE before it, with the RIDE_ variants used for sitting or
 * riding maids.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidUpdateActivityFromSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleAccessor;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MaidUpdateActivityFromSchedule.class)
public abstract class MaidUpdateActivityFromScheduleMixin {

    /**
     * The last activity seen by start; a change in it triggers the walk back to the schedule
     * position.
     */
    @Shadow
    private Activity cacheActivity;

    @Unique private static void tlmmaidmanager$preciseUpdateActivity(
            ServerLevel level, EntityMaid maid, Brain<EntityMaid> brain, long gameTime) {
        // Strictly greater than 20: with lastScheduleUpdate at 100, game time 120 is skipped and
        // 121 runs.
        if (gameTime - ((BrainAccessorMixin) brain).tlmmaidmanager$getLastScheduleUpdate() > 20L) {
            ((BrainAccessorMixin) brain).tlmmaidmanager$setLastScheduleUpdate(gameTime);
            ((PreciseScheduleAccessor) maid).tlmmaidmanager$maybeApplySlotTask(level);
            // This runs after the task change is only queued, so the anchor step and the activity
            // below may still see the old stored task.
            PreciseScheduleData.maybeTeleportToSlotAnchor(maid, level);

            Activity target = tlmmaidmanager$preciseTargetActivity(maid);
            if (maid.isMaidInSittingPose() || maid.isPassenger()) {
                Activity riderActivity = tlmmaidmanager$preciseRideActivity(maid);
                if (!brain.isActive(riderActivity)) {
                    // Path and walk target are cleared on the switch so a sitting or riding maid
                    // drops any walk in progress.
                    brain.eraseMemory(MemoryModuleType.PATH);
                    brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                    brain.setActiveActivityIfPossible(riderActivity);
                }
            } else if (!brain.isActive(target)) {
                brain.setActiveActivityIfPossible(target);
            }
        }
    }

    @Unique private static Activity tlmmaidmanager$preciseTargetActivity(EntityMaid maid) {
        boolean idle = PreciseScheduleData.taskForHour(maid, PreciseScheduleData.currentHour(maid)) == TaskManager.getIdleTask();
        if (!idle) return Activity.WORK;
        // An idle slot at hour 18 gives REST; at hour 10 it gives IDLE.
        return PreciseScheduleData.currentHour(maid) >= 16 ? Activity.REST : Activity.IDLE;
    }

    @Unique private static Activity tlmmaidmanager$preciseRideActivity(EntityMaid maid) {
        boolean idle = PreciseScheduleData.taskForHour(maid, PreciseScheduleData.currentHour(maid)) == TaskManager.getIdleTask();
        if (!idle) return InitEntities.RIDE_WORK.get();
        return PreciseScheduleData.currentHour(maid) >= 16 ? InitEntities.RIDE_REST.get() : InitEntities.RIDE_IDLE.get();
    }

    @Inject(method = "start", at = @At("HEAD"), cancellable = true, remap = false)
    private void tlmmaidmanager$preciseStart(ServerLevel level, EntityMaid maid, long gameTime, CallbackInfo ci) {
        if (!PreciseScheduleData.isPreciseMode(maid)) return;

        Brain<EntityMaid> brain = maid.getBrain();
        // Same test as in preciseUpdateActivity, and it must run before that call because the call
        // resets lastScheduleUpdate and would make this test false.
        if (gameTime - ((BrainAccessorMixin) brain).tlmmaidmanager$getLastScheduleUpdate() > 20L) {
            Activity activity = tlmmaidmanager$preciseTargetActivity(maid);
            // The first call only seeds the cache, so no walk starts then.
            if (cacheActivity == null) cacheActivity = activity;
            // If home mode or canBrainMoving blocks the walk, cacheActivity stays stale, so the
            // walk fires on a later throttled tick once both allow it.
            if (!cacheActivity.equals(activity) && maid.isHomeModeEnable() && maid.canBrainMoving()) {
                cacheActivity = activity;
                maid.getSchedulePos().restrictTo(maid);
                // Walks toward the restrict centre at speed 0.7 and counts as arrived within 3
                // blocks.
                BehaviorUtils.setWalkAndLookTargetMemories(maid, maid.getRestrictCenter(), 0.7f, 3);
            }
        }
        tlmmaidmanager$preciseUpdateActivity(level, maid, brain ,gameTime);
        // Cancelling skips the behaviour's own start, so in precise mode only this path changes
        // the activity.
        ci.cancel();
    }

    @Inject(method = "updateActivityFromSchedule(Lnet/minecraft/server/level/ServerLevel;Lcom/github/tartaricacid/touhoulittlemaid/entity/passive/EntityMaid;Lnet/minecraft/world/entity/ai/Brain;J)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void tlmmaidmanager$preciseUpdateActivityEntry(
            ServerLevel level, EntityMaid maid, Brain<EntityMaid> brain, long gameTime, CallbackInfo ci) {
        // Maids not in precise mode fall through to the original static method.
        if (!PreciseScheduleData.isPreciseMode(maid)) return;
        tlmmaidmanager$preciseUpdateActivity(level, maid, brain, gameTime);
        ci.cancel();
    }
}
