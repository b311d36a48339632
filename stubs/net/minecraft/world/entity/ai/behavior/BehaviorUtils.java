// Stand-in for Minecraft's BehaviorUtils (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public class BehaviorUtils {
    /**
     * Sets only the walk target memory; Minecraft also sets the look target.
     */
    @SuppressWarnings("unchecked")
    public static void setWalkAndLookTargetMemories(LivingEntity entity, BlockPos pos, float speed, int closeEnough) {
        ((Brain<LivingEntity>) entity.getBrain()).setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos, speed, closeEnough));
    }
}
