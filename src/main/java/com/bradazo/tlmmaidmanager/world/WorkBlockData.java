/*
 * Keeps three maps in the overworld's saved data. The first holds each player's work-block
 * entries, keyed by a "dimension|x,y,z" string. The second holds each tracked block's list of
 * forced chunk keys. The third holds, per dimension, how many tracked blocks force each chunk.
 * onBlockPlaced and onBlockRemoved keep lists and counts in step and call setChunkForced only when
 * a count leaves or reaches 0, so overlapping blocks share chunks. reapplyForcedChunks re-issues
 * forcing from the stored lists, moveEntry re-keys a block's entries and chunk list together, and
 * save and load write and rebuild all three maps.
 */
package com.bradazo.tlmmaidmanager.world;

import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** 座子数据：每个玩家的座子条目（命名可选），以及座子强加载的区块及其引用计数。 */
public class WorkBlockData extends SavedData {
    public static final String DATA_NAME = "tlm_maid_manager_work_blocks";

    /** 每个玩家的座子条目上限。 */
    public static final int MAX_ENTRIES_PER_PLAYER = 64;

    /** 强加载半径：中心区块 ±1，共 3x3 = 9 个。 */
    private static final int FORCE_RANGE = 1;

    /** 座子条目：名称（可选）+ 维度 + 坐标。{@link #isNamed} 区分命名/未命名。 */
    public record Entry(String name, String dimension, int x, int y, int z) {
        /**
         * An empty name marks an entry as unnamed, so getNamedEntry and getNamedEntries skip it.
         */
        public boolean isNamed() { return !name.isEmpty(); }
    }

    /** 持久化结构：玩家 UUID → (「维度|x,y,z」→ Entry)。 */
    private final Map<UUID, Map<String, Entry>> playerEntries = new HashMap<>();
    /** 座子强加载的区块清单：「维度|x,y,z」 → 区块 (cx,cz) 打包 key 列表；未强加载的座子为空列表。 */
    private final Map<String, List<Long>> blockForcedChunks = new HashMap<>();
    /** 按维度：每个区块的 chunkKey → 该维度里多少个座子强加载了它（引用计数）。 */
    private final Map<String, Map<Long, Integer>> forcedChunkCounts = new HashMap<>();

    /**
     * Always the overworld instance, whatever level is passed, so all dimensions share one set of
     * maps.
     */
    public static WorkBlockData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(WorkBlockData::new, WorkBlockData::load), DATA_NAME);
    }

    // ==================== 强加载生命周期 ====================

    /** 座子被放下。forceLoad=false 时登记空列表，不持有区块。 */
    public void onBlockPlaced(ServerLevel level, BlockPos pos, boolean forceLoad, BlockPos forceLoadCenter) {
        // The key includes the dimension id, so equal coordinates in two dimensions are tracked
        // separately.
        String key = entryKey(level, pos);
        if (blockForcedChunks.containsKey(key)) return;  // 已追踪：幂等返回

        // Capacity is 9 for a forcing block (the 3x3 square) and 0 otherwise.
        List<Long> chunks = new ArrayList<>(forceLoad ? (2 * FORCE_RANGE + 1) * (2 * FORCE_RANGE + 1) : 0);
        if (!forceLoad) {
            // An unforced block is still tracked with an empty list, so a later place call returns
            // early and removal or moveEntry still find it.
            blockForcedChunks.put(key, chunks);
            setDirty();
            return;
        }

        Map<Long, Integer> counts = forcedChunkCounts.computeIfAbsent(level.dimension().location().toString(), d -> new HashMap<>());
        // Shifting by 4 floors block coordinates to chunk coordinates: x = 35 gives 2 and x = -1
        // gives -1. The square is centred on forceLoadCenter, which may differ from pos.
        int cx = forceLoadCenter.getX() >> 4;
        int cz = forceLoadCenter.getZ() >> 4;
        for (int dx = -FORCE_RANGE; dx <= FORCE_RANGE; dx++) {
            for (int dz = -FORCE_RANGE; dz <= FORCE_RANGE; dz++) {
                long k = chunkKey(cx + dx, cz + dz);
                chunks.add(k);
                int cnt = counts.getOrDefault(k, 0);
                // Only the first holder of a chunk forces it. With two blocks in one chunk, the
                // first raises the count from 0 to 1 and calls setChunkForced; the second only
                // raises it to 2.
                if (cnt == 0) {
                    level.setChunkForced(cx + dx, cz + dz, true);
                }
                counts.put(k, cnt + 1);
            }
        }
        blockForcedChunks.put(key, chunks);
        setDirty();
    }

    /** 座子被拾起/摧毁：递减引用计数，归零的区块取消强加载。 */
    public void onBlockRemoved(ServerLevel level, BlockPos pos) {
        String key = entryKey(level, pos);
        List<Long> chunks = blockForcedChunks.remove(key);
        if (chunks == null) return;  // 幂等：未经 onBlockPlaced 追踪的座子无状态可销
        // A dimension with no counts map gets an empty one, so every chunk there reads as 0.
        Map<Long, Integer> counts = forcedChunkCounts.computeIfAbsent(level.dimension().location().toString(), d -> new HashMap<>());
        for (long k : chunks) {
            int cnt = counts.getOrDefault(k, 0) - 1;
            // A count that reaches 0, or -1 when no count was stored, releases the chunk. With a
            // count of 2, the block only lowers it to 1 and the chunk stays forced.
            if (cnt <= 0) {
                counts.remove(k);
                // The high 32 bits hold cx, and the low 32 bits, read through the int cast, hold
                // cz.
                level.setChunkForced((int) (k >> 32), (int) k, false);
            } else {
                counts.put(k, cnt);
            }
        }
        setDirty();
    }

    /**
     * 按持久化的区块清单，在对应维度里重新下强加载。
     * 数据尚未创建或没有任何座子时直接返回。
     */
    public static void reapplyForcedChunks(MinecraftServer server) {
        var overworld = server.overworld();
        // Uses get rather than computeIfAbsent, so a world with no saved data returns null here
        // and nothing is created.
        WorkBlockData data = overworld.getDataStorage().get(
                new Factory<>(WorkBlockData::new, WorkBlockData::load), DATA_NAME);
        if (data == null || data.blockForcedChunks.isEmpty()) return;

        for (var e : data.blockForcedChunks.entrySet()) {
            // Blocks registered without forcing have empty lists and are skipped.
            if (e.getValue().isEmpty()) continue;
            // key 格式 "dim|x,y,z" → 拆出 dim 即可。
            String dim = e.getKey().split("\\|")[0];
            for (ServerLevel level : server.getAllLevels()) {
                // Levels are scanned for the matching dimension id; if none matches, that block's
                // chunks are not forced. Reference counts are not touched here, since load already
                // restored them.
                if (!level.dimension().location().toString().equals(dim)) continue;
                for (long ck : e.getValue()) {
                    level.setChunkForced((int) (ck >> 32), (int) ck, true);
                }
                break;
            }
        }
    }

    /** 区块坐标 → 打包 key。 */
    private static long chunkKey(int cx, int cz) {
        // cz is masked to its low 32 bits so a negative value does not sign-extend over cx. For
        // example, cx = 1 and cz = -1 give 0x00000001FFFFFFFF, which unpacks back to 1 and -1.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    // ====================================================

    /**
     * 命名指定座子。名字为空或与该玩家其他位置的条目重名时返回 false。
     */
    public boolean addName(ServerLevel level, BlockPos pos, String name, UUID playerUuid) {
        // Surrounding spaces are dropped before the checks, so "  Home " is stored as "Home" and
        // an all-space name is refused.
        name = name.trim();
        if (name.isEmpty()) return false;
        Map<String, Entry> mine = playerEntries.computeIfAbsent(playerUuid, k -> new HashMap<>());
        String key = entryKey(level, pos);
        // The entry at this same key is excluded, so re-applying a block's current name succeeds.
        if (isNameUsed(name, key, mine)) return false;
        // An existing entry keeps its dimension and coordinates and only its name changes; a new
        // entry takes them from level and pos.
        Entry existing = mine.get(key);
        mine.put(key, new Entry(name,
                existing != null ? existing.dimension() : level.dimension().location().toString(),
                existing != null ? existing.x() : pos.getX(),
                existing != null ? existing.y() : pos.getY(),
                existing != null ? existing.z() : pos.getZ()));
        setDirty();
        return true;
    }

    /** 移除该玩家在指定位置的座子记录。 */
    public void removeName(ServerLevel level, BlockPos pos, UUID playerUuid) {
        Map<String, Entry> mine = playerEntries.get(playerUuid);
        if (mine == null) return;
        if (mine.remove(entryKey(level, pos)) != null) {
            // setDirty runs only when an entry was actually removed.
            if (mine.isEmpty()) playerEntries.remove(playerUuid);
            setDirty();
        }
    }

    /**
     * Returns the entry only when it exists and has a name; an unnamed entry at the same spot
     * gives null, unlike getEntry.
     */
    public Entry getNamedEntry(ServerLevel level, BlockPos pos, UUID playerUuid) {
        Map<String, Entry> mine = playerEntries.get(playerUuid);
        Entry e = mine != null ? mine.get(entryKey(level, pos)) : null;
        return e != null && e.isNamed() ? e : null;
    }

    /** 该位置该玩家的条目（命名或未命名）；没有返回 null。 */
    public Entry getEntry(ServerLevel level, BlockPos pos, UUID playerUuid) {
        Map<String, Entry> mine = playerEntries.get(playerUuid);
        return mine != null ? mine.get(entryKey(level, pos)) : null;
    }

    public List<Entry> getNamedEntries(UUID playerUuid) {
        Map<String, Entry> mine = playerEntries.get(playerUuid);
        if (mine == null || mine.isEmpty()) return new ArrayList<>();
        List<Entry> list = new ArrayList<>();
        for (Entry e : mine.values()) {
            if (e.isNamed()) list.add(e);
        }
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        list.sort((a, b) -> a.name().compareTo(b.name()));
        return list;
    }

    /** 该玩家的全部座子条目（命名与未命名，无排序）。 */
    public List<Entry> getEntries(UUID playerUuid) {
        Map<String, Entry> mine = playerEntries.get(playerUuid);
        // Always a fresh list, so callers may change it without touching stored entries.
        return mine != null ? new ArrayList<>(mine.values()) : new ArrayList<>();
    }

    /**
     * 把所有玩家在 oldKey 处的条目搬到 newKey，座子的强加载区块清单随之搬过去。
     *
     * <p>newKey 处已有该玩家条目时保留该条目；若它未命名而旧条目已命名，则继承旧条目的名字。
     * 总是返回 true。</p>
     */
    public boolean moveEntry(String oldKey, String newKey) {
        if (oldKey.equals(newKey)) return true;
        // The block's forced chunks go with it, so removing it at newKey releases them.
        List<Long> chunks = blockForcedChunks.remove(oldKey);
        // If newKey already has a list, that list is kept and the moved one is not stored.
        if (chunks != null) blockForcedChunks.putIfAbsent(newKey, chunks);
        // The data is marked dirty if a chunk list moved or any player's entry moved.
        boolean changed = chunks != null;
        for (var p : playerEntries.entrySet()) {
            Map<String, Entry> mine = p.getValue();
            Entry old = mine.remove(oldKey);
            if (old == null) continue;
            Entry target = mine.get(newKey);
            if (target == null) {
                // The moved entry takes newKey's coordinates, so its stored x/y/z stay its key
                // (load() and the Sable list fallback read them as the key).
                String[] xyz = newKey.substring(newKey.indexOf('|') + 1).split(",");
                // For newKey "minecraft:overworld|10,64,-3", the split yields 10, 64 and -3. The
                // dimension stays the old entry's, not the one in newKey.
                mine.put(newKey, new Entry(old.name(), old.dimension(),
                        Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
            } else if (old.isNamed() && !target.isNamed()) {
                // The entry already at newKey keeps its coordinates and gains the old name only
                // when it had none; a named target keeps its own name.
                mine.put(newKey, new Entry(old.name(), target.dimension(), target.x(), target.y(), target.z()));
            }
            changed = true;
            if (mine.isEmpty()) playerEntries.remove(p.getKey());
        }
        if (changed) setDirty();
        return true;
    }

    private boolean isNameUsed(String name, String exceptKey, Map<String, Entry> mine) {
        for (Entry e : mine.values()) {
            if (e.name().equals(name)) {
                // The key is rebuilt from the entry's fields in entryKey's layout, so a matching
                // name clashes only when it sits at another position. The comparison is exact and
                // case-sensitive.
                String key = e.dimension() + "|" + e.x() + "," + e.y() + "," + e.z();
                if (!key.equals(exceptKey)) return true;
            }
        }
        return false;
    }

    /**
     * The format is the dimension id, then '|', then x,y,z. moveEntry, reapplyForcedChunks and
     * load all parse or rebuild this layout.
     */
    private static String entryKey(ServerLevel level, BlockPos pos) {
        return level.dimension().location().toString() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    // ==================== NBT 持久化 ====================

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag playersTag = new ListTag();
        for (var p : playerEntries.entrySet()) {
            CompoundTag pt = new CompoundTag();
            pt.putUUID("uuid", p.getKey());
            ListTag entryList = new ListTag();
            for (Entry e : p.getValue().values()) {
                CompoundTag et = new CompoundTag();
                et.putString("name", e.name());
                et.putString("dim", e.dimension());
                et.putInt("x", e.x());
                et.putInt("y", e.y());
                et.putInt("z", e.z());
                entryList.add(et);
            }
            pt.put("entries", entryList);
            playersTag.add(pt);
        }
        tag.put("players", playersTag);

        ListTag blocksTag = new ListTag();
        for (var b : blockForcedChunks.entrySet()) {
            CompoundTag bt = new CompoundTag();
            bt.putString("key", b.getKey());
            ListTag chunks = new ListTag();
            for (long c : b.getValue()) {
                chunks.add(LongTag.valueOf(c));
            }
            bt.put("chunks", chunks);
            blocksTag.add(bt);
        }
        tag.put("blocks", blocksTag);

        // The nested counts map is flattened into one compound per dimension and chunk pair, with
        // keys dim, c and n.
        ListTag counts = new ListTag();
        for (var d : forcedChunkCounts.entrySet()) {
            for (var c : d.getValue().entrySet()) {
                CompoundTag ct = new CompoundTag();
                ct.putString("dim", d.getKey());
                ct.putLong("c", c.getKey());
                ct.putInt("n", c.getValue());
                counts.add(ct);
            }
        }
        tag.put("forced", counts);
        return tag;
    }

    public static WorkBlockData load(CompoundTag tag, HolderLookup.Provider registries) {
        // Legacy chunk lists are read first, so a current "blocks" record with the same key
        // overwrites them.
        WorkBlockData data = new WorkBlockData();

        // 旧存档格式：顶层存在 "entries" 列表 → 迁移其中的强加载区块清单。
        if (tag.contains("entries", Tag.TAG_LIST)) {
            // Only a top-level "entries" list triggers the migration.
            migrateLegacy(tag, data);
        }

        // 当前格式：players → entries → { name, dim, x, y, z }
        ListTag playersTag = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag pt = playersTag.getCompound(i);
            UUID uuid = pt.getUUID("uuid");
            ListTag entryList = pt.getList("entries", Tag.TAG_COMPOUND);
            Map<String, Entry> mine = new HashMap<>();
            for (int j = 0; j < entryList.size(); j++) {
                CompoundTag et = entryList.getCompound(j);
                // The map key is rebuilt from the stored dim and coordinates, so two saved entries
                // at one position collapse into the later one.
                mine.put(et.getString("dim") + "|" + et.getInt("x") + "," + et.getInt("y") + "," + et.getInt("z"),
                        new Entry(et.getString("name"), et.getString("dim"),
                                et.getInt("x"), et.getInt("y"), et.getInt("z")));
            }
            data.playerEntries.put(uuid, mine);
        }

        ListTag blocksTag = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag bt = blocksTag.getCompound(i);
            List<Long> chunks = new ArrayList<>();
            ListTag chunkList = bt.getList("chunks", Tag.TAG_LONG);
            for (int j = 0; j < chunkList.size(); j++) {
                // The cast holds because getList with TAG_LONG yields only long elements, or an
                // empty list if the types differ.
                chunks.add(((LongTag) chunkList.get(j)).getAsLong());
            }
            // A block whose chunk list is empty, or not a list of longs, is restored as tracked
            // but unforced.
            data.blockForcedChunks.put(bt.getString("key"), chunks);
        }

        // 恢复区块引用计数。
        ListTag counts = tag.getList("forced", Tag.TAG_COMPOUND);
        for (int i = 0; i < counts.size(); i++) {
            CompoundTag ct = counts.getCompound(i);
            // Counts are restored as saved, not recomputed from the block lists.
            data.forcedChunkCounts.computeIfAbsent(ct.getString("dim"), d -> new HashMap<>())
                    .put(ct.getLong("c"), ct.getInt("n"));
        }
        return data;
    }

    /**
     * 旧格式迁移：顶层 {@code entries} 里的命名记录没有玩家归属，不再保留，只以日志提示重新命名；
     * 每座座子非空的区块清单原样复原到 {@code blockForcedChunks}。
     */
    private static void migrateLegacy(CompoundTag tag, WorkBlockData data) {
        // Legacy records carry no player UUID, so only their chunk lists are kept.
        ListTag entryList = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entryList.size(); i++) {
            CompoundTag et = entryList.getCompound(i);
            List<Long> chunks = new ArrayList<>();
            ListTag chunkList = et.getList("chunks", Tag.TAG_LONG);
            for (int j = 0; j < chunkList.size(); j++) {
                chunks.add(((LongTag) chunkList.get(j)).getAsLong());
            }
            // Legacy blocks without chunks are not tracked at all, unlike unforced blocks placed
            // now.
            if (!chunks.isEmpty()) {
                data.blockForcedChunks.put(
                        et.getString("dim") + "|" + et.getInt("x") + "," + et.getInt("y") + "," + et.getInt("z"),
                        chunks);
            }
        }
        // Logged once per load whenever the legacy list exists, even if it holds no records.
        TouhouLittleMaidManager.LOGGER.warn("[WorkBlockData] 检测到旧存档格式：锚点命名记录已清空（多人模式「记录跟随玩家」迁移），请重新命名；区块强加载已保留");
    }
}
