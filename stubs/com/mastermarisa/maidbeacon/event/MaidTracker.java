// Stand-in for maidbeacon's MaidTracker (plain host stand-in written from the mod's callers).
package com.mastermarisa.maidbeacon.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Beacon markers are entities whose persistent data "maidbeacon:maid" names the maid they follow. */
public final class MaidTracker {
    public static final String MAID_KEY = "maidbeacon:maid";

    private MaidTracker() {
    }

    /** When a maid leaves a level, her markers in that level go too (walking the level's live entity collection). */
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        for (Entity e : event.getLevel().getEntities().getAll()) {
            CompoundTag data = e.getPersistentData();
            if (data.hasUUID(MAID_KEY) && data.getUUID(MAID_KEY).equals(maid.getUUID())) e.discard();
        }
    }
}
