/*
 * Keeps, per player UUID, a list of exactly nine item stacks and saves it with the world. Every
 * accessor goes through get, which returns the one instance held by the overworld's data storage,
 * so the level passed in only serves to reach the server. getSlabs creates a padded empty list on
 * first use. setSlabs replaces the list with trimmed copies and marks the data dirty. save and
 * load turn the map into a "players" NBT list of UUID plus slot stacks.
 */
package com.bradazo.tlmmaidmanager.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Holds each player's fixed 9-slot slab storage. */
public class PlayerStorageData extends SavedData {
    public static final String DATA_NAME = "tlm_maid_manager_player_storage";
    public static final int SLAB_SLOTS = 9;

    private final Map<UUID, List<ItemStack>> playerSlabs = new HashMap<>();

    public static PlayerStorageData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(PlayerStorageData::new, PlayerStorageData::load), DATA_NAME);
    }

    /**
     * Returns the stored list itself, not a copy. A first call for an unknown player stores nine
     * EMPTY stacks without calling setDirty, and in-place edits to the returned list are written
     * only after something marks the data dirty.
     */
    public List<ItemStack> getSlabs(UUID playerUuid) {
        List<ItemStack> list = playerSlabs.get(playerUuid);
        if (list == null) {
            list = new ArrayList<>();
            for (int i = 0; i < SLAB_SLOTS; i++) list.add(ItemStack.EMPTY);
            playerSlabs.put(playerUuid, list);
        }
        return list;
    }

    public void setSlabs(UUID playerUuid, List<ItemStack> slabs) {
        List<ItemStack> trimmed = new ArrayList<>();
        // Copies at most nine stacks and pads the rest: a 12-stack input keeps stacks 0 to 8, and
        // a 4-stack input gets five EMPTY slots appended.
        for (int i = 0; i < SLAB_SLOTS && i < slabs.size(); i++) trimmed.add(slabs.get(i).copy());
        while (trimmed.size() < SLAB_SLOTS) trimmed.add(ItemStack.EMPTY);
        playerSlabs.put(playerUuid, trimmed);
        setDirty();
    }

    public static List<ItemStack> getPlayerSlabs(ServerLevel level, UUID playerUuid) {
        return get(level).getSlabs(playerUuid);
    }

    public static void setPlayerSlabs(ServerLevel level, UUID playerUuid, List<ItemStack> slabs) {
        get(level).setSlabs(playerUuid, slabs);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> e : playerSlabs.entrySet()) {
            CompoundTag et = new CompoundTag();
            et.putUUID("uuid", e.getKey());
            ListTag slots = new ListTag();
            // saveOptional also writes empty stacks, so each slot keeps its position on reload.
            for (ItemStack s : e.getValue()) slots.add(s.saveOptional(registries));
            et.put("slabs", slots);
            list.add(et);
        }
        tag.put("players", list);
        return tag;
    }

    public static PlayerStorageData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerStorageData data = new PlayerStorageData();
        // A missing "players" key reads as an empty list.
        ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag et = list.getCompound(i);
            UUID uuid = et.getUUID("uuid");
            ListTag slots = et.getList("slabs", Tag.TAG_COMPOUND);
            // Whatever the saved count, the list ends up with exactly nine slots: short lists are
            // padded with EMPTY and extra slots are dropped from the end.
            List<ItemStack> slabs = new ArrayList<>();
            for (int j = 0; j < slots.size(); j++) {
                slabs.add(ItemStack.parseOptional(registries, slots.getCompound(j)));
            }
            while (slabs.size() < SLAB_SLOTS) slabs.add(ItemStack.EMPTY);
            while (slabs.size() > SLAB_SLOTS) slabs.remove(slabs.size() - 1);
            data.playerSlabs.put(uuid, slabs);
        }
        return data;
    }
}
