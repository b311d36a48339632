/*
 * Intercepts a maid's death on the server when her online owner holds an owned tablet whose
 * projector augment is off cooldown and has an empty slab in storage. The death is cancelled,
 * harmful effects, fire and freezing are cleared, health is set to 1, and the maid is stored into
 * a slab through that tablet. The projector then goes on a three-minute cooldown. Separately,
 * markProtect makes a maid invulnerable and timestamps her in the static PROTECTED map, and
 * onServerTick, called once per server tick, lifts that after three seconds. The map and tick
 * counter are static and shared by all instances.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidDeathEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.item.ItemProjector;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MaidProjectorHandler {

    /**
     * 3 × 60 × 1000 = 180,000 ms; it is stored on the augment as an absolute expiry time.
     */
    public static final long PROJECTOR_COOLDOWN_MS = 3 * 60 * 1000L;
    /** 保护持续时间（毫秒） */
    public static final long PROTECT_DURATION_MS = 3 * 1000L;

    // 保护中的女仆 UUID -> 开始保护时间戳
    private static final Map<UUID, Long> PROTECTED = new HashMap<>();
    /**
     * The sweep runs once every 20 calls, about once a second at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL = 20; // TPS 20
    /**
     * Advances only while PROTECTED holds entries, because the empty check returns before the
     * increment.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public void onMaidDeath(MaidDeathEvent event) {
        EntityMaid maid = event.getMaid();
        if (maid.level().isClientSide) return;
        // The owner is looked up on the whole server, so one in another dimension counts too.
        if (!(((ServerLevel) maid.level()).getServer().getPlayerList().getPlayer(maid.getOwnerUUID()) instanceof ServerPlayer owner)) return;

        long now = System.currentTimeMillis();
        ItemStack readyTablet = ItemStack.EMPTY;
        ItemStack readyAugment = ItemStack.EMPTY;

        // Picks the first tablet, in inventory order and then curios, and its first projector
        // whose cooldown is absent or already past. A cooldown of 1,000,180,000 against now =
        // 1,000,100,000 skips that projector.
        for (ItemStack tablet : allTablets(owner)) {
            List<ItemStack> augments = tablet.getOrDefault(InitDataComponent.AUGMENTS, List.of());
            for (ItemStack augment : augments) {
                if (!(augment.getItem() instanceof ItemProjector)) continue;
                Long cooldown = augment.get(InitDataComponent.PROJECTOR_COOLDOWN);
                if (cooldown != null && cooldown > now) continue;
                readyTablet = tablet;
                readyAugment = augment;
                break;
            }
            if (!readyTablet.isEmpty()) break;
        }
        if (readyTablet.isEmpty()) return;
        // Checked before cancelling, so a full slab storage lets the maid die normally.
        if (!hasEmptySlab(owner)) return;

        // Cancelling, cleansing and healing all happen before the store call.
        event.setCanceled(true);
        cleanseNegativeEffects(maid);
        maid.setHealth(1.0f);

        // The cooldown is set only if storing succeeds; otherwise the death stays cancelled and
        // the maid is left at 1 health with the projector still ready.
        if (ItemMaidManager.storeMaidToSlab(owner, maid, readyTablet)) {
            readyAugment.set(InitDataComponent.PROJECTOR_COOLDOWN, now + PROJECTOR_COOLDOWN_MS);
            // The augment was changed in place; a copied list set back on the tablet stores the
            // change as a component update.
            readyTablet.set(InitDataComponent.AUGMENTS, new ArrayList<>(readyTablet.getOrDefault(InitDataComponent.AUGMENTS, List.of())));
            owner.sendSystemMessage(Component.translatable("message.tlm_maid_manager.projector_uploaded", maid.getDisplayName()));
        }
    }

    private static void cleanseNegativeEffects(EntityMaid maid) {
        // Harmful effects are collected first and removed in a second pass, so the active-effect
        // collection isn't changed while it is iterated; beneficial and neutral effects stay.
        List<MobEffectInstance> harmful = new ArrayList<>();
        for (MobEffectInstance e : maid.getActiveEffects()) {
            if (e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) harmful.add(e);
        }
        for (MobEffectInstance e : harmful) maid.removeEffect(e.getEffect());
        // Burning and freezing are cleared through the fire state, the on-fire flag, the fire
        // ticks and the frozen ticks.
        maid.clearFire();
        maid.setSharedFlagOnFire(false);
        maid.setRemainingFireTicks(0);
        maid.setTicksFrozen(0);
    }

    /** 标记保护 */
    public static void markProtect(EntityMaid maid) {
        // Calling this again for the same maid resets her start time, because put overwrites the
        // entry.
        maid.setInvulnerable(true);
        PROTECTED.put(maid.getUUID(), System.currentTimeMillis());
    }

    public static boolean hasProjectorTablet(ServerPlayer player) {
        // True when the player owns at least one tablet with a projector, whatever its cooldown.
        return !allTablets(player).isEmpty();
    }

    /** 在 ServerTickEvent.Post 中调用 */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PROTECTED.isEmpty()) return;
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        long now = System.currentTimeMillis();
        List<UUID> toRemove = new ArrayList<>();
        for (var entry : PROTECTED.entrySet()) {
            // Entries under 3,000 ms old stay. A maid marked at t is kept at t+2,500 and released
            // at t+3,100, and release can lag up to about one sweep interval.
            if (now - entry.getValue() < PROTECT_DURATION_MS) continue;
            // 到时间 -> 恢复可受伤
            EntityMaid maid = findMaidAnywhere(event.getServer(), entry.getKey());
            // A maid not found in any loaded level keeps her entry until she is loaded again, so
            // her flag is still cleared.
            if (maid == null || maid.isRemoved()) continue;
            toRemove.add(entry.getKey());
            maid.setInvulnerable(false);
        }
        // Removal happens after the loop so the map isn't changed while its entries are iterated.
        toRemove.forEach(PROTECTED::remove);
    }

    /** 无论维度，按 UUID 查找在世女仆 */
    private static EntityMaid findMaidAnywhere(MinecraftServer server, UUID uuid) {
        // Searches every level by UUID and returns the first maid entity found.
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(uuid);
            if (e instanceof EntityMaid maid) return maid;
        }
        return null;
    }

    private static List<ItemStack> allTablets(ServerPlayer player) {
        List<ItemStack> tablets = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // A tablet qualifies if it is owned and has any projector, ready or not.
            if (stack.getItem() instanceof ItemMaidManager
                    && ItemMaidManager.isTabletOwner(player, stack)
                    && hasProjector(stack)) {
                tablets.add(stack);
            }
        }
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = CuriosTabletIntegration.getTabletFromCurios(player);
            if (!curios.isEmpty()
                    && ItemMaidManager.isTabletOwner(player, curios)
                    && hasProjector(curios)) {
                tablets.add(curios);
            }
        }
        return tablets;
    }

    private static boolean hasProjector(ItemStack tablet) {
        List<ItemStack> augments = tablet.getOrDefault(InitDataComponent.AUGMENTS, List.of());
        for (ItemStack a : augments) {
            if (a.getItem() instanceof ItemProjector) return true;
        }
        return false;
    }

    /**
     * True if any of the player's stored slabs is the empty smart slab item.
     */
    private static boolean hasEmptySlab(ServerPlayer player) {
        for (ItemStack slab : PlayerStorageData.getPlayerSlabs(player.serverLevel(), player.getUUID())) {
            if (slab.getItem() == InitItems.SMART_SLAB_EMPTY.get()) return true;
        }
        return false;
    }
}
