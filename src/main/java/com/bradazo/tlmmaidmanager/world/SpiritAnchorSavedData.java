/*
 * Keeps a map from maid UUID to an AnchorEntry record and saves it as an "anchors" NBT list. get
 * resolves to the overworld's single instance, so every level sees the same table. put, and a
 * remove that actually removes something, call setDirty; reads do not. snapshot hands out a copied
 * map, so callers can iterate it while calling remove on this object.
 */
package com.bradazo.tlmmaidmanager.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 亡灵锚锚定表：记录「哪些女仆被亡灵锚锁着」。
 *
 * <p>按 overworld 的 DataStorage 持久化（女仆 UUID → {主人 UUID, 原好感度, 到期 epoch 毫秒}）。</p>
 */
public class SpiritAnchorSavedData extends SavedData {
    public static final String DATA_NAME = "tlm_maid_manager_spirit_anchor";

    /** 单个女仆的锚定记录。expireAtEpochMs：到期绝对时间戳（毫秒）；originalFavorability：锁定前好感度。 */
    public record AnchorEntry(UUID ownerUuid, int originalFavorability, long expireAtEpochMs) {}

    private final Map<UUID, AnchorEntry> anchors = new HashMap<>();

    public static SpiritAnchorSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(SpiritAnchorSavedData::new, SpiritAnchorSavedData::load), DATA_NAME);
    }

    /**
     * Replaces any entry already held for the same maid.
     */
    public void put(UUID maidUuid, AnchorEntry entry) {
        anchors.put(maidUuid, entry);
        setDirty();
    }

    /** 移除并返回指定女仆的锚定记录；不存在返回 null。 */
    public AnchorEntry remove(UUID maidUuid) {
        AnchorEntry removed = anchors.remove(maidUuid);
        // Nothing is marked dirty when the maid had no entry.
        if (removed != null) setDirty();
        return removed;
    }

    public AnchorEntry get(UUID maidUuid) {
        return anchors.get(maidUuid);
    }

    /** 当前锚定表的拷贝快照（遍历用；遍历中要 remove 请先 snapshot）。 */
    public Map<UUID, AnchorEntry> snapshot() {
        // A shallow copy is enough because AnchorEntry is an immutable record.
        return new HashMap<>(anchors);
    }

    public boolean isEmpty() {
        return anchors.isEmpty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, AnchorEntry> e : anchors.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("maid", e.getKey());
            t.putUUID("owner", e.getValue().ownerUuid());
            t.putInt("fav", e.getValue().originalFavorability());
            // The expiry is stored as the absolute timestamp, not as a remaining duration.
            t.putLong("expire", e.getValue().expireAtEpochMs());
            list.add(t);
        }
        tag.put("anchors", list);
        return tag;
    }

    public static SpiritAnchorSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SpiritAnchorSavedData data = new SpiritAnchorSavedData();
        // A missing "anchors" key gives an empty table.
        ListTag list = tag.getList("anchors", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // If two records share a maid UUID, the later one in the list wins.
            data.anchors.put(t.getUUID("maid"),
                    new AnchorEntry(t.getUUID("owner"), t.getInt("fav"), t.getLong("expire")));
        }
        return data;
    }
}
