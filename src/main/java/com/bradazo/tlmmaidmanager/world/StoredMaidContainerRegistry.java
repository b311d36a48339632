/*
 * Keeps an in-memory static map from a generated entity id to a shadow EntityMaid, together with
 * the item stack, level and owning player it belongs to. register hands out the id and sets it on
 * the entity, and get resolves it. persist and onContainerClosed find the entry by object identity
 * and call save, which serialises the entity into the stack's MAID_INFO component and marks
 * PlayerStorageData dirty. The map itself is never written to disk.
 */
package com.bradazo.tlmmaidmanager.world;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 存储女仆界面的影子实体注册表——支持**多人同时打开**（每个玩家各自一个影子实体，互不覆盖）。
 *
 * <p>按影子实体 ID（从 {@code SHADOW_ID_BASE} 起递增分配）入表：</p>
 * <ul>
 *   <li>{@link #register} 登记影子（打开界面时调用），带上其所属玩家以便登录时清理。</li>
 *   <li>{@link #get} 按实体 ID 查影子。</li>
 *   <li>{@link #persist} / {@link #onContainerClosed} 只把**自己这只**影子写回其槽位物品。</li>
 *   <li>{@link #onPlayerLoggedIn} 清理该玩家之前残留的影子。</li>
 * </ul>
 */
public final class StoredMaidContainerRegistry {

    /** 影子实体 ID 的起始值。 */
    private static final int SHADOW_ID_BASE = 0x20000000;
    /**
     * The first id handed out is SHADOW_ID_BASE + 1, because the counter increments before
     * returning.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(SHADOW_ID_BASE);

    private record Entry(EntityMaid shadow, ItemStack slab, ServerLevel level, UUID owner) {}

    /**
     * A concurrent map, so removeIf and the iterator removal below run without
     * ConcurrentModificationException.
     */
    private static final Map<Integer, Entry> SHADOWS = new ConcurrentHashMap<>();

    private StoredMaidContainerRegistry() {}

    /** 登记一只影子（同玩家对同一女仆只保留最新打开的那只）。返回分配的实体 ID。 */
    public static int register(EntityMaid shadow, ItemStack slab, ServerLevel level, UUID owner) {
        int id = NEXT_ID.incrementAndGet();
        // The id is set on the entity before it is stored, so get(id) returns an entity whose
        // getId() is that same id.
        shadow.setId(id);
        // 同一玩家重复打开同一女仆：替换掉旧影子，避免"双影子写回同一物品"。
        SHADOWS.entrySet().removeIf(e ->
                e.getValue().owner().equals(owner) && e.getValue().shadow().getUUID().equals(shadow.getUUID()));
        SHADOWS.put(id, new Entry(shadow, slab, level, owner));
        return id;
    }

    /** 按影子实体 ID 取影子；不是影子或已清理返回 null。 */
    public static EntityMaid get(int entityId) {
        Entry e = SHADOWS.get(entityId);
        return e != null ? e.shadow() : null;
    }

    /** 把该影子（仅该只）的当前状态写回其槽位物品。 */
    public static void persist(EntityMaid shadow) {
        if (shadow == null) return;
        for (Map.Entry<Integer, Entry> e : SHADOWS.entrySet()) {
            Entry entry = e.getValue();
            // Matched by reference, not by UUID, so only this exact object is saved, even if
            // another player's shadow of the same maid is registered.
            if (entry.shadow() == shadow) { save(entry); return; }
        }
    }

    /** 界面关闭：写回该只影子（仅该只）的最终状态并移出注册表。 */
    public static void onContainerClosed(EntityMaid shadow) {
        if (shadow == null) return;
        for (Iterator<Map.Entry<Integer, Entry>> it = SHADOWS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entry> e = it.next();
            Entry entry = e.getValue();
            if (entry.shadow() == shadow) {
                // Saving first lets the final state reach the stack. If save fails it only logs,
                // and the entry is still removed.
                save(entry);
                it.remove();
                return;
            }
        }
    }

    private static void save(Entry entry) {
        try {
            CompoundTag tag = new CompoundTag();
            entry.shadow().saveWithoutId(tag);
            tag.putUUID("UUID", entry.shadow().getUUID());
            // Writes into the registered stack object itself, so the change shows wherever that
            // stack is held.
            entry.slab().set(InitDataComponent.MAID_INFO, CustomData.of(tag));
            // Marks the server's PlayerStorageData dirty so that its next save runs.
            PlayerStorageData.get(entry.level()).setDirty();
        } catch (Exception ex) {
            TouhouLittleMaidManager.LOGGER.warn(
                    "Failed to persist stored maid {} after edit", entry.shadow().getUUID(), ex);
        }
    }

    /**
     * 登录时清理该玩家在影子表中残留的影子。
     * <p>正常关闭界面会走 {@link #onContainerClosed} 自行移除；这里兜底未触发关闭而残留的影子，
     * 只清该玩家的，不影响其他玩家仍在使用的影子。</p>
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        UUID uuid = event.getEntity().getUUID();
        // Entries are dropped without calling save, so any state not already persisted is
        // discarded.
        SHADOWS.entrySet().removeIf(e -> e.getValue().owner().equals(uuid));
    }
}
