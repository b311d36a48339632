/*
 * Persists one record per maid UUID. Each record holds a work block key, an optional sub-level
 * UUID, one point (px/py/pz) and a last-home position (hx/hy/hz). The data always lives in the
 * overworld's saved-data storage, whatever level is passed to get. Every mutation that changes the
 * map calls setDirty, so the game writes it out on the next save, and save/load round-trip the map
 * through an NBT list named "entries".
 */
package com.bradazo.tlmmaidmanager.compat.sable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 按女仆 UUID 保存由工作方块管理的 home 数据，持久化于主世界 SavedData 中。
 */
public final class WorkBlockManagedHomeData extends SavedData {
    /**
     * This name is the key in the level's data storage; changing it would orphan any data already
     * saved.
     */
    public static final String DATA_NAME = "tlm_maid_manager_work_block_managed_home";

    /**
     * @param subLevelId 物理子级 UUID，可为 null。
     */
    public record Entry(String workBlockKey,
                        @Nullable UUID subLevelId,
                        double px, double py, double pz,
                        double hx, double hy, double hz) {
        public Vec3 point() {
            return new Vec3(px, py, pz);
        }

        public Vec3 lastHome() {
            return new Vec3(hx, hy, hz);
        }

        @Nullable
        public UUID subLevelId() {
            return subLevelId;
        }
    }

    /**
     * Each maid has at most one entry, so put on an existing UUID replaces the earlier record.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    private WorkBlockManagedHomeData() {
    }

    public static WorkBlockManagedHomeData get(ServerLevel level) {
        // Calls from any dimension resolve to the overworld, so they all share one instance.
        ServerLevel overworld = level.getServer().overworld();
        // On the first call this loads from disk through load, or creates an empty instance; after
        // that the cached instance is returned.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WorkBlockManagedHomeData::new, WorkBlockManagedHomeData::load),
                DATA_NAME);
    }

    @Nullable
    public Entry get(UUID maidUuid) {
        return entries.get(maidUuid);
    }

    public void put(UUID maidUuid, Entry entry) {
        entries.put(maidUuid, entry);
        // Without setDirty the change would stay in memory and be lost when the world reloads.
        setDirty();
    }

    public void remove(UUID maidUuid) {
        // The data is marked dirty only when an entry actually existed, which avoids needless
        // saves.
        if (entries.remove(maidUuid) != null) {
            setDirty();
        }
    }

    /** 更新使用该工作方块的条目的 key，与工作方块 key 变更同步。 */
    public void updateKey(String oldKey, String newKey) {
        // Several maids may share one key, so every match is rewritten. For example, two maids on
        // key "A" both become "B", with one setDirty.
        boolean dirty = false;
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            if (e.getValue().workBlockKey().equals(oldKey)) {
                Entry entry = e.getValue();
                // setValue replaces the immutable record in place; it does not change the map's
                // structure, so iterating here is allowed.
                e.setValue(new Entry(newKey, entry.subLevelId(),
                        entry.px(), entry.py(), entry.pz(),
                        entry.hx(), entry.hy(), entry.hz()));
                dirty = true;
            }
        }
        if (dirty) setDirty();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Map<UUID, Entry> snapshot() {
        // This is a shallow copy, so a caller can iterate it while put or remove change the live
        // map; the records themselves are immutable.
        return new HashMap<>(entries);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            CompoundTag et = new CompoundTag();
            et.putUUID("maid", e.getKey());
            Entry entry = e.getValue();
            et.putString("key", entry.workBlockKey());
            // "sub" is written only when present; load uses contains("sub") to restore null.
            if (entry.subLevelId() != null) {
                et.putUUID("sub", entry.subLevelId());
            }
            et.putDouble("px", entry.px());
            et.putDouble("py", entry.py());
            et.putDouble("pz", entry.pz());
            et.putDouble("hx", entry.hx());
            et.putDouble("hy", entry.hy());
            et.putDouble("hz", entry.hz());
            list.add(et);
        }
        tag.put("entries", list);
        return tag;
    }

    private static WorkBlockManagedHomeData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorkBlockManagedHomeData data = new WorkBlockManagedHomeData();
        // If "entries" is missing, getList yields an empty list, which gives empty data.
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag et = list.getCompound(i);
            UUID maidUuid = et.getUUID("maid");
            UUID subLevelId = et.contains("sub") ? et.getUUID("sub") : null;
            // If the list holds duplicate maid UUIDs, the later element overwrites the earlier
            // one.
            data.entries.put(maidUuid, new Entry(
                    et.getString("key"),
                    subLevelId,
                    et.getDouble("px"), et.getDouble("py"), et.getDouble("pz"),
                    et.getDouble("hx"), et.getDouble("hy"), et.getDouble("hz")));
        }
        return data;
    }
}
