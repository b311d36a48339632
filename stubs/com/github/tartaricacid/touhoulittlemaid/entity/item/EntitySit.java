// Stand-in for the maid mod's EntitySit (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A seat a maid can sit on. */
public class EntitySit extends Entity {
    public EntitySit(EntityType<EntitySit> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
