// Stand-in for the maid mod's MaidInfo (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.world.data;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Where an entity (an unloaded maid, or a tombstone) was last seen: position, dimension, UUID and name. */
public class MaidInfo {
    private final BlockPos chunkPos;
    private final String dimension;
    private final UUID entityId;
    private final Component name;

    public MaidInfo(BlockPos chunkPos, String dimension, UUID entityId, Component name) {
        this.chunkPos = chunkPos;
        this.dimension = dimension;
        this.entityId = entityId;
        this.name = name;
    }

    public static MaidInfo of(Entity entity, Component name) {
        return new MaidInfo(entity.blockPosition(), entity.level().dimension().location().toString(), entity.getUUID(), name);
    }

    public BlockPos getChunkPos() {
        return chunkPos;
    }

    public String getDimension() {
        return dimension;
    }

    public UUID getEntityId() {
        return entityId;
    }

    public Component getName() {
        return name;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = SchedulePos.writePos(chunkPos);
        tag.putString("Dimension", dimension);
        tag.putUUID("EntityId", entityId);
        tag.putString("Name", Component.Serializer.toJson(name, registries));
        return tag;
    }

    public static MaidInfo load(CompoundTag tag, HolderLookup.Provider registries) {
        return new MaidInfo(SchedulePos.readPos(tag), tag.getString("Dimension"), tag.getUUID("EntityId"),
                Component.Serializer.fromJsonLenient(tag.getString("Name"), registries));
    }
}
