/*
 * Holds per-maid trust, fear, hunger and tendency on the client, keyed by UUID. update replaces a
 * maid's whole entry and bumps a counter. The getters return -1 or an empty string when the maid
 * has no entry. The map is emptied on login so data from another session is not shown.
 */
package com.bradazo.tlmmaidmanager.client.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * 客户端女仆状态缓存，按女仆 UUID 存储好感、恐惧、饥饿度和倾向。
 */
public final class ClientMaidStatusCache {

    /**
     * Immutable, so an update replaces the whole entry rather than single fields.
     */
    private record Entry(int trust, int fear, float hunger, String tendencyKey) {}

    private static final Map<UUID, Entry> CACHE = new HashMap<>();
    /** 每次 update() 递增。 */
    private static final AtomicInteger VERSION = new AtomicInteger();

    private ClientMaidStatusCache() {}

    /**
     * 更新指定女仆的状态数据。
     */
    public static void update(UUID maidUuid, int trust, int fear, float hunger, String tendencyKey) {
        CACHE.put(maidUuid, new Entry(trust, fear, hunger, tendencyKey));
        VERSION.incrementAndGet();
    }

    /**
     * 获取女仆当前好感值。
     *
     * @return 好感值，无缓存时返回 -1
     */
    public static int getTrust(UUID maidUuid) {
        Entry e = CACHE.get(maidUuid);
        // A return of -1 means "no data yet", since the value is otherwise whatever the server
        // sent.
        return e != null ? e.trust() : -1;
    }

    /**
     * 获取女仆当前恐惧值。
     *
     * @return 恐惧值，无缓存时返回 -1
     */
    public static int getFear(UUID maidUuid) {
        Entry e = CACHE.get(maidUuid);
        return e != null ? e.fear() : -1;
    }

    /**
     * 获取女仆当前饥饿度。
     *
     * @return 饥饿度，无缓存时返回 -1
     */
    public static float getHunger(UUID maidUuid) {
        Entry e = CACHE.get(maidUuid);
        return e != null ? e.hunger() : -1f;
    }

    /**
     * 获取女仆当前倾向键。
     *
     * @return 倾向键，无缓存时返回空字符串
     */
    public static String getTendencyKey(UUID maidUuid) {
        Entry e = CACHE.get(maidUuid);
        return e != null ? e.tendencyKey() : "";
    }

    /** 登录时：清空所有状态缓存。 */
    public static void onPlayerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Only the map is emptied. VERSION keeps counting across logins.
        CACHE.clear();
    }
}
