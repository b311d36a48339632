/*
 * Caches each maid's precise-schedule mode and time slots on the client under two keys, the
 * numeric entity ID and the UUID. update stores one shared entry in both maps, stamped with a
 * global counter value. Readers use getVersion to notice changes. getSlots falls back to the
 * default slots when no entry exists. Both maps are cleared on login.
 */
package com.bradazo.tlmmaidmanager.client.data;

import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * 客户端精准日程缓存，可按实体数字 ID 或 UUID 查询。
 */
public final class ClientPreciseScheduleData {

    /**
     * The slots list is copied on update, so the entry does not follow later changes to the
     * caller's list.
     */
    private record Entry(boolean preciseMode, List<PreciseScheduleData.PreciseSlot> slots, int version) {}

    /** 以实体数字 ID 索引。 */
    private static final Map<Integer, Entry> CACHE_BY_ID = new HashMap<>();

    /** 以 UUID 索引。 */
    private static final Map<UUID, Entry> CACHE_BY_UUID = new HashMap<>();

    /** 每次 update() 时递增，作为条目的版本号。 */
    private static final AtomicInteger VERSION = new AtomicInteger(0);

    private ClientPreciseScheduleData() {}

    /**
     * 更新女仆精准日程数据。
     *
     * @param maidId   女仆实体数字 ID
     * @param maidUuid 女仆 UUID，为 null 时不写入 UUID 索引
     */
    public static void update(int maidId, UUID maidUuid, boolean preciseMode,
                              List<PreciseScheduleData.PreciseSlot> slots) {
        // The entry's version is the global counter after incrementing, so the first update yields
        // 1. This never equals the 0 that getVersion returns for an unknown maid, and versions
        // keep rising across all maids.
        Entry entry = new Entry(preciseMode, new ArrayList<>(slots), VERSION.incrementAndGet());
        CACHE_BY_ID.put(maidId, entry);
        if (maidUuid != null) {
            // When the UUID is null, any earlier UUID-keyed entry for that maid stays as it was.
            CACHE_BY_UUID.put(maidUuid, entry);
        }
    }

    /**
     * 查询女仆是否启用精准模式，以 entityId 查询。
     */
    public static boolean isPrecise(int maidId) {
        Entry e = CACHE_BY_ID.get(maidId);
        return e != null && e.preciseMode();
    }

    /**
     * 查询女仆是否启用精准模式，以 UUID 查询。
     */
    public static boolean isPrecise(UUID maidUuid) {
        Entry e = CACHE_BY_UUID.get(maidUuid);
        return e != null && e.preciseMode();
    }

    /**
     * 获取女仆时段配置，以 entityId 查询；无缓存时返回默认时段。
     */
    public static List<PreciseScheduleData.PreciseSlot> getSlots(int maidId) {
        Entry e = CACHE_BY_ID.get(maidId);
        // Unknown maids get the default slots instead of null, so callers can iterate without a
        // check.
        return e != null ? e.slots() : PreciseScheduleData.defaultSlots();
    }

    /**
     * 获取女仆精准日程数据版本号，每次 update() 后递增；无缓存时返回 0。
     */
    public static int getVersion(int maidId) {
        Entry e = CACHE_BY_ID.get(maidId);
        return e != null ? e.version() : 0;
    }

    /** 登录时：清空本地缓存。 */
    public static void onPlayerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // VERSION is not reset, so versions issued after a relog continue upward from earlier
        // ones.
        CACHE_BY_ID.clear();
        CACHE_BY_UUID.clear();
    }
}
