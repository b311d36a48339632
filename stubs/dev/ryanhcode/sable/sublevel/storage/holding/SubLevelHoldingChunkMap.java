// Stand-in for Sable's SubLevelHoldingChunkMap (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

/** Holds the saved form of a level's unloaded sub-levels, by slot. */
public class SubLevelHoldingChunkMap {
    private final ServerSubLevelContainer container;
    private final String dimension;
    private final Map<Integer, CompoundTag> held = new HashMap<>();
    private int nextSlot;

    public SubLevelHoldingChunkMap(ServerSubLevelContainer container, String dimension) {
        this.container = container;
        this.dimension = dimension;
    }

    /** Saves the sub-level (into the slot it had before, if any) and records the pointer on it. */
    public GlobalSavedSubLevelPointer hold(ServerSubLevel subLevel) {
        GlobalSavedSubLevelPointer pointer = subLevel.getLastSerializationPointer();
        if (pointer == null) pointer = new GlobalSavedSubLevelPointer(dimension, nextSlot++);
        subLevel.setLastSerializationPointer(pointer);
        held.put(pointer.slot(), subLevel.save());
        return pointer;
    }

    /** Takes the sub-level saved at the pointer out of the map and loads it back; null if it isn't there. */
    public ServerSubLevel snatchAndLoad(GlobalSavedSubLevelPointer pointer, UUID id) {
        CompoundTag tag = dimension.equals(pointer.dimension()) ? held.get(pointer.slot()) : null;
        if (tag == null || !tag.getUUID("id").equals(id)) return null;
        held.remove(pointer.slot());
        ServerSubLevel subLevel = ServerSubLevel.load(tag);
        subLevel.setLastSerializationPointer(pointer);
        container.add(subLevel);
        return subLevel;
    }
}
