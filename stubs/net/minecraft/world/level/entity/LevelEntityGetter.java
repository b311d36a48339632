// Stand-in for Minecraft's LevelEntityGetter (plain host stand-in written from the mod's callers).
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    T get(int id);

    T get(UUID uuid);

    Iterable<T> getAll();
}
