// Stand-in for Minecraft's MemoryModuleType (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.level.pathfinder.Path;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Path> PATH = new MemoryModuleType<>("path");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
