// Stand-in for the maid mod's EntityTombstone (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/** What a dead maid leaves where she died: her items, her name and her owner. */
public class EntityTombstone extends Entity {
    private ItemStackHandler items = new ItemStackHandler(0);
    private Component maidName = Component.empty();
    private UUID ownerId;

    public EntityTombstone(EntityType<EntityTombstone> type, Level level) {
        super(type, level);
    }

    /** Fills a fresh tombstone with the maid's items, name and owner. */
    public void setup(UUID ownerId, Component maidName, List<ItemStack> stacks) {
        this.ownerId = ownerId;
        this.maidName = maidName;
        items = new ItemStackHandler(stacks.size());
        for (int i = 0; i < stacks.size(); i++) items.setStackInSlot(i, stacks.get(i));
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public Component getMaidName() {
        return maidName;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Items", items.serializeNBT(registryAccess()));
        tag.putString("MaidName", Component.Serializer.toJson(maidName, registryAccess()));
        if (ownerId != null) tag.putUUID("OwnerId", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        items.deserializeNBT(registryAccess(), tag.getCompound("Items"));
        maidName = tag.contains("MaidName") ? Component.Serializer.fromJsonLenient(tag.getString("MaidName"), registryAccess()) : Component.empty();
        ownerId = tag.hasUUID("OwnerId") ? tag.getUUID("OwnerId") : null;
    }
}
