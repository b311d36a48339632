/*
 * Client-side store for the maid list and one maid's backpack, both received from the server. The
 * list is replaced wholesale by updateMaidList or merged by applyMaidListDiff. The backpack is
 * replaced by updateBackpackContents. Each path bumps its own version counter, which readers
 * compare to detect changes. getOnlineCount and getAlertCount derive counts from the current list
 * on every call.
 */
package com.bradazo.tlmmaidmanager.client.data;

import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * 客户端女仆数据管理器，存储从服务端同步的女仆列表和背包内容。
 */
public final class ClientMaidData {

    /**
     * Only ever reassigned, never mutated in place by this class, so a reference handed out
     * earlier keeps showing the old contents after an update.
     */
    private static List<SyncMaidListPacket.MaidData> maidList = new ArrayList<>();
    /**
     * Incremented by both the full and the incremental update, so any list change moves it
     * forward.
     */
    private static long version = 0;

    /**
     * Null until the first backpack update. The backpack fields below describe only this one maid
     * at a time.
     */
    private static UUID backpackMaidUuid = null;
    private static String backpackType = "";
    /** 当前所在好感度等级 */
    private static int favorabilityLevel = 0;
    private static List<ItemStack> backpackArmor = new ArrayList<>();
    private static List<ItemStack> backpackHand = new ArrayList<>();
    private static List<ItemStack> backpackMaidInv = new ArrayList<>();
    private static List<ItemStack> backpackBauble = new ArrayList<>();
    private static List<ItemStack> backpackCurios = new ArrayList<>();
    /**
     * Incremented on each backpack update, independently of version.
     */
    private static long backpackVersion = 0;

    /**
     * 更新女仆列表（全量同步）。
     *
     * @param newList 新的女仆列表
     */
    public static void updateMaidList(List<SyncMaidListPacket.MaidData> newList) {
        // A shallow copy of the list, so later changes to the caller's list do not reach the
        // stored one.
        maidList = new ArrayList<>(newList);
        version++;
    }

    /**
     * 增量应用女仆列表变更：移除已移除的，更新有变化的，追加新增的。
     * <p>
     * 使用 HashMap 做 UUID 查找。
     */
    public static void applyMaidListDiff(List<SyncMaidListPacket.MaidData> changed,
                                         List<UUID> removed) {
        // Turned into a set so each membership check in the loop below is a hash lookup.
        Set<UUID> removedSet = new HashSet<>(removed);
        Map<UUID, SyncMaidListPacket.MaidData> changedById = new HashMap<>();
        for (SyncMaidListPacket.MaidData m : changed) {
            // If the same UUID appears twice in changed, the later entry wins.
            changedById.put(m.uuid(), m);
        }

        // 构建新列表：保留未变更的，跳过已移除的，应用变更的
        List<SyncMaidListPacket.MaidData> merged = new ArrayList<>(maidList.size() + changed.size());
        for (SyncMaidListPacket.MaidData m : maidList) {
            if (removedSet.contains(m.uuid())) {
                continue; // 已移除，跳过
            }
            // Removing the match here means that, after the loop, changedById holds only maids
            // absent from the old list. For example, old [A,B] with changed {B',C} gives [A,B']
            // and leaves {C} to append.
            SyncMaidListPacket.MaidData update = changedById.remove(m.uuid());
            merged.add(update != null ? update : m);
        }
        // 追加仅在增量中出现的新女仆
        for (SyncMaidListPacket.MaidData m : changedById.values()) {
            merged.add(m);
        }

        maidList = merged;
        version++;
    }

    /**
     * 获取当前女仆列表。
     *
     * @return 女仆列表
     */
    public static List<SyncMaidListPacket.MaidData> getMaidList() {
        return maidList;
    }

    /**
     * 获取当前版本号，用于检测数据变化。
     *
     * @return 版本号
     */
    public static long getVersion() {
        return version;
    }

    /**
     * 更新背包内容。
     */
    public static void updateBackpackContents(UUID uuid, String type, int favLevel,
                                              List<ItemStack> armor, List<ItemStack> hand,
                                              List<ItemStack> maidInv,
                                              List<ItemStack> bauble, List<ItemStack> curios) {
        backpackMaidUuid = uuid;
        backpackType = type;
        favorabilityLevel = favLevel;
        backpackArmor = new ArrayList<>(armor);
        backpackHand = new ArrayList<>(hand);
        backpackMaidInv = new ArrayList<>(maidInv);
        backpackBauble = new ArrayList<>(bauble);
        backpackCurios = new ArrayList<>(curios);
        backpackVersion++;
    }

    public static UUID getBackpackMaidUuid() {
        return backpackMaidUuid;
    }

    public static String getBackpackType() {
        return backpackType;
    }

    public static int getFavorabilityLevel() {
        return favorabilityLevel;
    }

    public static List<ItemStack> getBackpackArmor() {
        return backpackArmor;
    }

    public static List<ItemStack> getBackpackHand() {
        return backpackHand;
    }

    public static List<ItemStack> getBackpackMaidInv() {
        return backpackMaidInv;
    }

    public static List<ItemStack> getBackpackBauble() {
        return backpackBauble;
    }

    public static List<ItemStack> getBackpackCurios() {
        return backpackCurios;
    }

    public static long getBackpackVersion() {
        return backpackVersion;
    }

    /**
     * 统计在线且存活的女仆数量（distance >= 0）。
     *
     * @return 在线数量
     */
    public static int getOnlineCount() {
        return (int) maidList.stream().filter(m -> m.distance() >= 0 && m.isAlive()).count();
    }

    /**
     * 统计低血量或低背包容量的女仆数量（用于警告图标）。
     *
     * @return 告警数量
     */
    public static int getAlertCount() {
        int healthThreshold = Config.HEALTH_WARNING_THRESHOLD.get();
        int inventoryThreshold = Config.INVENTORY_WARNING_THRESHOLD.get();
        // The inventory test stays in integer math by cross-multiplying. For example, 27 of 36
        // slots with a threshold of 75 gives 2700 >= 2700, so the maid counts. An entity with a
        // zero max value is skipped for that test only.
        return (int) maidList.stream().filter(
                m -> m.distance() >= 0 && (
                        (m.maxHealth() > 0 && (m.health() / m.maxHealth() * 100f) <= healthThreshold) ||
                        (m.backpackMax() > 0 && (m.backpackSize() * 100 >= m.backpackMax() * inventoryThreshold))
                )
        ).count();
    }
}
