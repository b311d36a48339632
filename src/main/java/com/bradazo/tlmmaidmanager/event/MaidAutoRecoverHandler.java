/*
 * Polls online players about once per second (every 20 server ticks) and stores their owned maids
 * into smart slabs when a maid's health drops to a configured percentage. After counting ticks,
 * the tick handler runs checkAndRecover for each non-spectator player. That check needs a maid
 * manager tablet and at least one empty slab before it scans the player's maids. A static map,
 * filled by markSummoned, holds each maid's summon time and exempts that maid for one minute. The
 * tablet that was found is passed to ItemMaidManager.storeMaidToSlab, which does the actual
 * storing.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 女仆血量自动回收事件处理器
 *
 * 功能：
 * 1. 定期检查在线玩家名下女仆的血量百分比
 * 2. 血量低于配置阈值时自动收纳回智能石板
 * 3. 需要满足条件：
 *    - 存在可用的女仆管理平板
 *    - 拥有空智能石板
 *    - 女仆血量 ≤ 阈值
 *    - 女仆存活、未被移除、非睡眠，且不在召回保护期内
 *
 * 说明：每 20 ticks 轮询一次，只检测在线的非旁观玩家
 */
public class MaidAutoRecoverHandler {

    private static final int CHECK_INTERVAL = 20; // 每20 ticks (1秒) 检查一次
    private static final long SUMMON_PROTECT_MS = 60_000L; // 召回后保护期：1分钟内不触发自动回收
    /**
     * Maps a maid UUID to the wall-clock milliseconds of its last summon; it is static, so
     * markSummoned and every handler instance share it, and entries leave when they expire, are
     * pruned, or the maid is stored.
     */
    private static final Map<UUID, Long> PROTECTED = new ConcurrentHashMap<>();

    /**
     * Records or refreshes the summon time; stale entries are pruned only once the map holds more
     * than 64 entries, so up to 64 expired ones can remain.
     */
    public static void markSummoned(UUID maidUuid) {
        PROTECTED.put(maidUuid, System.currentTimeMillis());
        // 清理过期记录（避免无限增长）
        if (PROTECTED.size() > 64) {
            PROTECTED.entrySet().removeIf(e -> System.currentTimeMillis() - e.getValue() > SUMMON_PROTECT_MS);
        }
    }

    /**
     * Per-instance counter, so the polling rhythm belongs to each registered handler object.
     */
    private int tickCount = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // 检查配置开关
        if (!Config.AUTO_RECOVER_ENABLED.get()) {
            return;
        }

        // 降低检查频率
        if (++tickCount < CHECK_INTERVAL) {
            return;
        }
        tickCount = 0;

        MinecraftServer server = event.getServer();
        
        // 遍历所有玩家
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) {
                continue;
            }
            
            checkAndRecover(player);
        }
    }

    /**
     * 检查玩家名下女仆并执行自动回收
     */
    private void checkAndRecover(ServerPlayer player) {
        // 1. 检查是否有女仆管理平板
        ItemStack tablet = findTablet(player);
        if (tablet.isEmpty()) {
            return; // 没有平板，不执行自动收纳
        }

        // 2. 检查是否拥有空智能石板
        List<ItemStack> slabs = PlayerStorageData.getPlayerSlabs(player.serverLevel(), player.getUUID());
        // Only the presence of one empty slab is tested, not a count, so several low-health maids
        // in one pass each attempt storing and storeMaidToSlab decides whether each succeeds.
        boolean hasEmptySlab = false;
        for (ItemStack slab : slabs) {
            if (slab.getItem() == InitItems.SMART_SLAB_EMPTY.get()) {
                hasEmptySlab = true;
                break;
            }
        }
        if (!hasEmptySlab) {
            return; // 没有空石板，无法收纳
        }

        // 3. 获取配置的血量阈值
        int healthThreshold = Config.AUTO_RECOVER_HEALTH_THRESHOLD.get();
        long now = System.currentTimeMillis();

        // 4. 获取隶属女仆
        for (EntityMaid maid : MaidIndex.getOwnedMaids(player.getUUID(), player.serverLevel())) {
            if (!maid.isAlive() || maid.isSleeping() || maid.isRemoved()) {
                continue;
            }

            // 召回保护期内的女仆不自动回收，过期则清除标记
            Long t = PROTECTED.get(maid.getUUID());
            if (t != null) {
                // Example: summoned at 1000 ms, now 50 000 gives 49 000, still protected; at 61
                // 000 the difference is 60 000, not less, so protection ends and the entry is
                // dropped.
                if (now - t < SUMMON_PROTECT_MS) {
                    continue;
                }
                PROTECTED.remove(maid.getUUID());
            }

            // 5. 检查血量百分比
            float healthPercent = (maid.getHealth() / Math.max(1f, maid.getMaxHealth())) * 100;
            if (healthPercent <= healthThreshold) {
                // 6. 尝试收纳
                if (ItemMaidManager.storeMaidToSlab(player, maid, tablet)) {
                    // 清理保护标记
                    PROTECTED.remove(maid.getUUID());
                    // 发送通知消息
                    player.displayClientMessage(
                        Component.translatable("message.tlm_maid_manager.auto_recover", 
                            maid.getDisplayName()),
                        false
                    );
                }
            }
        }
    }

    /**
     * 查找玩家的女仆管理平板
     */
    private static ItemStack findTablet(ServerPlayer player) {
        // 检查主手
        ItemStack main = player.getMainHandItem();
        // Search order is main hand, offhand, then every inventory slot; the first tablet found is
        // used.
        if (main.getItem() instanceof ItemMaidManager) {
            return main;
        }

        // 检查副手
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof ItemMaidManager) {
            return off;
        }

        // 检查背包
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() instanceof ItemMaidManager) {
                return stack;
            }
        }

        // An empty stack tells checkAndRecover to skip this player entirely.
        return ItemStack.EMPTY;
    }
}
