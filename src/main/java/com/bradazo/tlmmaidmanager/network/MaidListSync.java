/*
 * Keeps, for each player, the last maid list snapshot sent to their client and works out what has
 * changed since then. markFullSent stores a copy as the baseline, and diffFor compares a fresh
 * list against it to produce changed entries and removed ids. Login and logout both drop the
 * baseline, so the first sync of each session has to be a full one.
 */
package com.bradazo.tlmmaidmanager.network;

import com.bradazo.tlmmaidmanager.network.message.SyncMaidListDiffPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 服务端每玩家的女仆清单基线，用于增量同步。
 * <p>
 * {@link #LAST_SENT} 记录每个玩家最近一次发送给客户端的女仆快照，由 {@link #markFullSent} 写入；
 * 后续变更通过与此基线做差分来判定。
 * {@link #diffFor} 仅在基线存在时返回差分包；玩家登录或登出时基线会被清除。
 */
public final class MaidListSync {
    /**
     * Entries stay until markFullSent replaces them or a login or logout event for the same UUID
     * removes them.
     */
    private static final Map<UUID, List<SyncMaidListPacket.MaidData>> LAST_SENT = new ConcurrentHashMap<>();

    private MaidListSync() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clearing the baseline here makes diffFor return null until a full list has been sent
            // and recorded again.
            LAST_SENT.remove(player.getUUID());
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LAST_SENT.remove(player.getUUID());
        }
    }

    /**
     * 当该玩家已有记录的清单基线时返回 true。
     */
    public static boolean hasPriorState(ServerPlayer player) {
        return LAST_SENT.containsKey(player.getUUID());
    }

    /**
     * 对照持有的基线，判定 {@code current} 的差分。
     * 没有基线或无任何变更时返回 {@code null}。
     */
    @Nullable
    public static SyncMaidListDiffPacket diffFor(ServerPlayer player, List<SyncMaidListPacket.MaidData> current) {
        List<SyncMaidListPacket.MaidData> last = LAST_SENT.get(player.getUUID());
        if (last == null) {
            return null;
        }

        // If the baseline holds a UUID twice, the later entry wins in this map.
        Map<UUID, SyncMaidListPacket.MaidData> lastById = new HashMap<>();
        for (SyncMaidListPacket.MaidData m : last) {
            lastById.put(m.uuid(), m);
        }

        Set<UUID> currentIds = new HashSet<>();
        // The ids are collected once so the removal pass below can test each one in constant time.
        for (SyncMaidListPacket.MaidData m : current) {
            currentIds.add(m.uuid());
        }

        List<SyncMaidListPacket.MaidData> changed = new ArrayList<>();
        for (SyncMaidListPacket.MaidData m : current) {
            SyncMaidListPacket.MaidData old = lastById.get(m.uuid());
            // 新出现或与基线不相等时发送最新快照
            if (old == null || !old.equals(m)) {
                changed.add(m);
            }
        }

        // Example: baseline [A, B] and current [A', C] give changed [A', C] and removed [B]; a
        // current list equal to the baseline gives null.
        List<UUID> removed = new ArrayList<>();
        for (SyncMaidListPacket.MaidData m : last) {
            if (!currentIds.contains(m.uuid())) {
                removed.add(m.uuid());
            }
        }

        if (changed.isEmpty() && removed.isEmpty()) {
            return null;
        }
        // The baseline is not advanced here; only markFullSent replaces it, so each diff is
        // measured against the last full snapshot.
        return new SyncMaidListDiffPacket(changed, removed);
    }

    /** 记录给定快照，作为该玩家后续差分的基线。 */
    public static void markFullSent(ServerPlayer player, List<SyncMaidListPacket.MaidData> sent) {
        // The list is copied, so later changes to the caller's list do not alter the baseline.
        LAST_SENT.put(player.getUUID(), new ArrayList<>(sent));
    }
}
