/*
 * Gives read and write access to the Brain's lastScheduleUpdate tick, which the precise-schedule
 * update uses as its 20-tick throttle.
 */
package com.bradazo.tlmmaidmanager.mixin;

import net.minecraft.world.entity.ai.Brain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Brain.class)
public interface BrainAccessorMixin {

    @Accessor("lastScheduleUpdate")
    long tlmmaidmanager$getLastScheduleUpdate();

    @Accessor("lastScheduleUpdate")
    void tlmmaidmanager$setLastScheduleUpdate(long value);
}
