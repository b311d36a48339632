// Stand-in for the maid mod's MaidWorldData (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.world.data;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Per owner, the maids that are not loaded (each recorded when her chunk unloads, dropped when she is
 * back in a level or dies) and the tombstones of dead maids (dropped when the tombstone goes away).
 * Kept on the overworld.
 */
public class MaidWorldData extends SavedData {
    private static final String NAME = "touhou_little_maid_world_data";
    private static final SavedData.Factory<MaidWorldData> FACTORY = new SavedData.Factory<>(MaidWorldData::new, MaidWorldData::load);
    private final Map<UUID, List<MaidInfo>> maids = new LinkedHashMap<>();
    private final Map<UUID, List<MaidInfo>> tombstones = new LinkedHashMap<>();

    /** The server's data, or null on the client. */
    public static MaidWorldData get(Level level) {
        return level instanceof ServerLevel sl ? sl.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, NAME) : null;
    }

    public List<MaidInfo> getPlayerMaidInfos(Player player) {
        return List.copyOf(maids.getOrDefault(player.getUUID(), List.of()));
    }

    public List<MaidInfo> getPlayerMaidTombstones(Player player) {
        return List.copyOf(tombstones.getOrDefault(player.getUUID(), List.of()));
    }

    public void addMaidInfo(UUID owner, MaidInfo info) {
        put(maids, owner, info);
    }

    public void removeMaidInfo(UUID maidId) {
        remove(maids, maidId);
    }

    public void addTombstone(UUID owner, MaidInfo info) {
        put(tombstones, owner, info);
    }

    public void removeTombstone(UUID tombstoneId) {
        remove(tombstones, tombstoneId);
    }

    private void put(Map<UUID, List<MaidInfo>> map, UUID owner, MaidInfo info) {
        remove(map, info.getEntityId());
        map.computeIfAbsent(owner, k -> new ArrayList<>()).add(info);
        setDirty();
    }

    private void remove(Map<UUID, List<MaidInfo>> map, UUID entityId) {
        for (List<MaidInfo> list : map.values()) {
            if (list.removeIf(i -> i.getEntityId().equals(entityId))) setDirty();
        }
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof EntityMaid maid && get(event.getLevel()) instanceof MaidWorldData data) {
            data.removeMaidInfo(maid.getUUID());
        }
    }

    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(get(event.getLevel()) instanceof MaidWorldData data)) return;
        Entity entity = event.getEntity();
        Entity.RemovalReason reason = entity.getRemovalReason();
        if (entity instanceof EntityMaid maid && reason == Entity.RemovalReason.UNLOADED_TO_CHUNK && maid.getOwnerUUID() != null) {
            data.addMaidInfo(maid.getOwnerUUID(), MaidInfo.of(maid, maid.getDisplayName()));
        } else if (entity instanceof EntityTombstone && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            data.removeTombstone(entity.getUUID());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Maids", saveMap(maids, registries));
        tag.put("Tombstones", saveMap(tombstones, registries));
        return tag;
    }

    public static MaidWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        MaidWorldData data = new MaidWorldData();
        loadMap(tag.getList("Maids", 10), data.maids, registries);
        loadMap(tag.getList("Tombstones", 10), data.tombstones, registries);
        return data;
    }

    private static ListTag saveMap(Map<UUID, List<MaidInfo>> map, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        map.forEach((owner, infos) -> infos.forEach(info -> {
            CompoundTag t = info.save(registries);
            t.putUUID("Owner", owner);
            list.add(t);
        }));
        return list;
    }

    private static void loadMap(ListTag list, Map<UUID, List<MaidInfo>> map, HolderLookup.Provider registries) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            map.computeIfAbsent(t.getUUID("Owner"), k -> new ArrayList<>()).add(MaidInfo.load(t, registries));
        }
    }
}
