/*
 * Rescues an online server player from a hit that would leave health at zero or below, at most
 * once per 30 seconds per player. The rescue needs an owned tablet that carries an emergency chip
 * bound to a maid that can still be found. onPlayerDamage checks lethality and cooldown, then
 * findBoundChip scans inventory slots and the curios tablet, and boundOfTablet reads the chip's
 * binding. The cooldown map is static, so it is shared by every handler instance and keyed by
 * player UUID.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemEmergencyChip;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.MaidTeleporter;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.util.MaidSpellCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public class EmergencyChipHandler {

    /**
     * 30,000 ms is 30 seconds between rescues for one player.
     */
    private static final long COOLDOWN_MS = 30_000;
    /**
     * Duration in ticks: 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int EFFECT_DURATION = 600;
    /**
     * Maps a player UUID to the wall-clock time of their last rescue; stale entries are pruned
     * only when a lethal hit is checked.
     */
    private static final Map<UUID, Long> LAST_TRIGGER = new HashMap<>();

    private record BoundInfo(UUID uuid, String name) {}

    @SubscribeEvent
    public void onPlayerDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        // Only lethal hits go on: 5 health taking 5 damage leaves 0 and is handled, while 6 health
        // leaves 1 and returns.
        if (player.getHealth() - event.getNewDamage() > 0) return;

        long now = System.currentTimeMillis();
        // 清理过期冷却条目
        LAST_TRIGGER.entrySet().removeIf(e -> now - e.getValue() > COOLDOWN_MS);
        Long last = LAST_TRIGGER.get(player.getUUID());
        // A rescue at t=0 blocks another at t=20,000, since 20,000 < 30,000.
        if (last != null && now - last < COOLDOWN_MS) return;

        BoundInfo bound = findBoundChip(player);
        if (bound == null) return;

        // 验证女仆是否存活且未死亡
        EntityMaid maid = MaidIndex.findMaidByUuid(player, bound.uuid(), false);
        // If the bound maid cannot be found, the hit goes through and no cooldown is recorded.
        if (maid == null) return;

        // 女仆存活 -> 触发急救
        event.setNewDamage(0f);
        MaidSpellCompat.forceSetHealth(player, 1.0f);
        MaidTeleporter.teleportPlayerToMaid(player, maid);
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_DURATION, 1));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_DURATION, 0));
        // The cooldown starts only after a rescue has actually run.
        LAST_TRIGGER.put(player.getUUID(), now);
        player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.chip_activated", bound.name()));
    }

    /**
     * Returns the first binding found, searching inventory slots in index order and then the
     * curios tablet. Tablets the player doesn't own are skipped, and an owned tablet without a
     * bound chip doesn't stop the search.
     */
    private static BoundInfo findBoundChip(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (ItemMaidManager.isTabletOwner(player, inv.getItem(i))) {
                BoundInfo info = boundOfTablet(inv.getItem(i));
                if (info != null) return info;
            }
        }
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = CuriosTabletIntegration.getTabletFromCurios(player);
            if (ItemMaidManager.isTabletOwner(player, curios)) {
                BoundInfo info = boundOfTablet(curios);
                if (info != null) return info;
            }
        }
        return null;
    }

    private static BoundInfo boundOfTablet(ItemStack tablet) {
        // Takes the first emergency chip that has a BOUND_MAID; chips without one are passed over.
        if (!(tablet.getItem() instanceof ItemMaidManager)) return null;
        List<ItemStack> augments = tablet.getOrDefault(InitDataComponent.AUGMENTS, List.of());
        for (ItemStack a : augments) {
            if (a.getItem() instanceof ItemEmergencyChip) {
                var bound = a.get(InitDataComponent.BOUND_MAID);
                if (bound != null) return new BoundInfo(bound.uuid(), bound.name());
            }
        }
        return null;
    }
}
