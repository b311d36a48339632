/*
 * Tracks work blocks that sit inside Sable sub-levels, keyed by a work block key string. Each
 * entry stores the sub-level UUID, a point (px/py/pz), an optional saved sub-level pointer and a
 * placeholder position with its flag. The data is kept in overworld saved data, and each get also
 * registers the instance as an observer on the overworld's sub-level container. When a sub-level
 * is removed as UNLOADED, every entry on it receives the latest pointer and the point's
 * transformed world position as a placeholder. Save and load encode the pointer through its codec,
 * and if encoding or parsing fails only the pointer is dropped.
 */
package com.bradazo.tlmmaidmanager.compat.sable;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 跟踪位于物理子级内的工作方块。
 *
 * <p>数据在主世界 {@link SavedData} 中持久化，并通过 {@link SubLevelObserver} 监听子级卸载，以记录占位位置。
 */
public final class WorkBlockSableData extends SavedData implements SubLevelObserver {
    /**
     * This is the storage key for this data; renaming it would lose the saved entries.
     */
    public static final String DATA_NAME = "tlm_maid_manager_work_block_sable";

    /**
     * gx/gy/gz are meaningful only when hasPlaceholder is true, and pointer may be null when no
     * serialization pointer was captured or it failed to parse.
     */
    public record Entry(UUID subLevelId,
                        double px, double py, double pz,
                        @Nullable GlobalSavedSubLevelPointer pointer,
                        double gx, double gy, double gz,
                        boolean hasPlaceholder) {
        public Vec3 point() {
            return new Vec3(px, py, pz);
        }

        public Vec3 placeholder() {
            return new Vec3(gx, gy, gz);
        }

        @Nullable
        public GlobalSavedSubLevelPointer pointer() {
            return pointer;
        }
    }

    /**
     * This is always the overworld, because get passes overworld into both factory branches, so
     * the observer watches the overworld's container.
     */
    private final ServerLevel level;
    private final Map<String, Entry> entries = new HashMap<>();
    /**
     * This flag is not persisted, so a freshly loaded or created instance registers itself again
     * on its first get.
     */
    private boolean observerRegistered;

    private WorkBlockSableData(ServerLevel level) {
        this.level = level;
    }

    public static WorkBlockSableData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        WorkBlockSableData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        () -> new WorkBlockSableData(overworld),
                        (tag, provider) -> load(overworld, tag)),
                DATA_NAME);
        // This runs on every get and costs nothing after the first successful registration; if it
        // failed earlier, it is retried here.
        data.registerObserver();
        return data;
    }

    private void registerObserver() {
        if (observerRegistered) {
            return;
        }
        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
        // With no container available yet, the flag stays false, so the next get tries again
        // instead of registering twice later.
        if (container != null) {
            container.addObserver(this);
            observerRegistered = true;
        }
    }

    public void put(String key, Entry entry) {
        entries.put(key, entry);
        setDirty();
    }

    public void remove(String key) {
        if (entries.remove(key) != null) {
            setDirty();
        }
    }

    @Nullable
    public Entry get(String key) {
        return entries.get(key);
    }

    /**
     * 子级因卸载（UNLOADED）被移除时，为其上的条目记录最后的保存指针，
     * 并将工作方块当前的可见位置记为占位位置。其他移除原因不做处理。
     */
    @Override
    public void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
        // Only unloading records a placeholder; any other removal reason leaves the entries
        // untouched.
        if (reason != SubLevelRemovalReason.UNLOADED) return;
        // Only a server sub-level exposes the UUID and serialization pointer used below.
        if (!(subLevel instanceof ServerSubLevel serverSubLevel)) return;
        UUID subLevelId = serverSubLevel.getUniqueId();
        GlobalSavedSubLevelPointer pointer = serverSubLevel.getLastSerializationPointer();
        boolean dirty = false;
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            Entry entry = e.getValue();
            // Several work blocks can sit on the same sub-level, so every matching entry is
            // updated in this one pass.
            if (!entry.subLevelId().equals(subLevelId)) continue;
            // This converts the stored point through the sub-level's logical pose into world
            // coordinates as they stood at unload.
            Vec3 visible = serverSubLevel.logicalPose().transformPosition(entry.point());
            // If the sub-level gives no pointer, the entry keeps its previously stored one rather
            // than losing it.
            e.setValue(new Entry(entry.subLevelId(),
                    entry.px(), entry.py(), entry.pz(),
                    pointer != null ? pointer : entry.pointer(),
                    visible.x, visible.y, visible.z, true));
            dirty = true;
        }
        if (dirty) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            CompoundTag et = new CompoundTag();
            et.putString("key", e.getKey());
            Entry entry = e.getValue();
            // subLevelId is written unconditionally, so every entry must carry a non-null
            // sub-level UUID.
            et.putUUID("sub", entry.subLevelId());
            et.putDouble("px", entry.px());
            et.putDouble("py", entry.py());
            et.putDouble("pz", entry.pz());
            if (entry.pointer() != null) {
                try {
                    // getOrThrow throws on an encoding error, and the catch keeps one bad pointer
                    // from aborting the whole save.
                    Tag pt = GlobalSavedSubLevelPointer.CODEC.encodeStart(
                            NbtOps.INSTANCE, entry.pointer()).getOrThrow();
                    et.put("ptr", pt);
                } catch (RuntimeException ignored) {
                    // 指针无法序列化时不写入，其余字段照常保存。
                }
            }
            // The placeholder coordinates are saved even when hp is false, so load reads back
            // whatever values the record held.
            et.putBoolean("hp", entry.hasPlaceholder());
            et.putDouble("gx", entry.gx());
            et.putDouble("gy", entry.gy());
            et.putDouble("gz", entry.gz());
            list.add(et);
        }
        tag.put("entries", list);
        return tag;
    }

    private static WorkBlockSableData load(ServerLevel level, CompoundTag tag) {
        // A loaded instance starts with observerRegistered false; get registers it right after
        // loading.
        WorkBlockSableData data = new WorkBlockSableData(level);
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag et = list.getCompound(i);
            String key = et.getString("key");
            UUID subLevelId = et.getUUID("sub");
            GlobalSavedSubLevelPointer pointer = null;
            if (et.contains("ptr")) {
                try {
                    // A parse error yields an empty result, which becomes a null pointer, while
                    // the try also absorbs any exception thrown during decoding.
                    pointer = GlobalSavedSubLevelPointer.CODEC.parse(
                            NbtOps.INSTANCE, et.getCompound("ptr")).result().orElse(null);
                } catch (RuntimeException ignored) {
                    // 解析失败时以 null 指针加载。
                }
            }
            // A missing "hp" reads as false, so old or partial records load without a placeholder.
            boolean hp = et.getBoolean("hp");
            data.entries.put(key, new Entry(subLevelId,
                    et.getDouble("px"), et.getDouble("py"), et.getDouble("pz"),
                    pointer,
                    et.getDouble("gx"), et.getDouble("gy"), et.getDouble("gz"),
                    hp));
        }
        return data;
    }
}
