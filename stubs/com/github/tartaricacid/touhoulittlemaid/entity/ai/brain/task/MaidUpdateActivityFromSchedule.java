// Stand-in for the maid mod's MaidUpdateActivityFromSchedule (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/**
 * The maid's schedule behaviour, run by her brain every server tick: it follows her schedule's
 * activity (at most once per 20 ticks), and in home mode sends her home when the activity changes.
 */
public class MaidUpdateActivityFromSchedule {
    private Activity cacheActivity;

    /** The brain's entry point, once a tick. */
    public void tryStart(ServerLevel level, EntityMaid maid, long gameTime) {
        start(level, maid, gameTime);
    }

    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        Activity activity = maid.getScheduleDetail();
        if (cacheActivity == null) cacheActivity = activity;
        if (!cacheActivity.equals(activity)) {
            cacheActivity = activity;
            if (maid.isHomeModeEnable() && maid.canBrainMoving()) {
                maid.getSchedulePos().restrictTo(maid);
                BehaviorUtils.setWalkAndLookTargetMemories(maid, maid.getRestrictCenter(), 0.7f, 3);
            }
        }
        updateActivityFromSchedule(level, maid, maid.getBrain(), gameTime);
    }

    /** Sets the brain's activity from the schedule; a sitting or riding maid gets the ride variant. */
    public static void updateActivityFromSchedule(ServerLevel level, EntityMaid maid, Brain<EntityMaid> brain, long gameTime) {
        if (!brain.tryStampScheduleUpdate(gameTime)) return;
        Activity activity = maid.getScheduleDetail();
        if (maid.isMaidInSittingPose() || maid.isPassenger()) {
            Activity ride = activity == Activity.WORK ? InitEntities.RIDE_WORK.get()
                    : activity == Activity.REST ? InitEntities.RIDE_REST.get() : InitEntities.RIDE_IDLE.get();
            if (!brain.isActive(ride)) {
                brain.eraseMemory(MemoryModuleType.PATH);
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                brain.setActiveActivityIfPossible(ride);
            }
        } else if (!brain.isActive(activity)) {
            brain.setActiveActivityIfPossible(activity);
        }
    }
}
