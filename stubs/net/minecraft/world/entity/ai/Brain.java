// Stand-in for Minecraft's Brain (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/** Memories and the active activity of a mob (behaviours are run by the mob itself). */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Set<Activity> coreActivities = new HashSet<>(Set.of(Activity.CORE));
    private final Set<Activity> activeActivities = new HashSet<>(Set.of(Activity.CORE, Activity.IDLE));
    private long lastScheduleUpdate = -9999L;

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    public void setActiveActivityIfPossible(Activity activity) {
        activeActivities.clear();
        activeActivities.addAll(coreActivities);
        activeActivities.add(activity);
    }

    /** The schedule's 20-tick throttle: true, and stamped, when more than 20 ticks have passed. */
    public boolean tryStampScheduleUpdate(long gameTime) {
        if (gameTime - lastScheduleUpdate <= 20L) return false;
        lastScheduleUpdate = gameTime;
        return true;
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }
}
