/*
 * Temporarily raises a player's registered maids to top favorability and restores the stored value
 * once the window ends. trigger checks a per-player in-memory cooldown. It then maxes favorability
 * and applies THOUGHT_STEEL for each owned maid listed on the tablet in hand, recording the
 * original value and expiry in SpiritAnchorSavedData. onServerTick polls those records and keeps
 * anchored maids pinned while the window is active. After expiry it restores either the loaded
 * entity or the copy in the owner's slab storage, then deletes the record. hasAnchorAugment
 * separately checks whether a player owns a tablet carrying the anchor augment.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.init.InitMobEffects;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.item.ItemSpiritAnchor;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.bradazo.tlmmaidmanager.world.SpiritAnchorSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SpiritAnchorHandler {

    /**
     * Anchor window of 5 minutes; it matches the 6000-tick effect applied in trigger at 50 ms per
     * tick.
     */
    public static final long DURATION_MS = 5 * 60 * 1000L;

    /**
     * Per-player cooldown of 10 minutes, held only in the static COOLDOWNS map, so it is lost when
     * the process restarts.
     */
    public static final long COOLDOWN_MS = 10 * 60 * 1000L;

    /**
     * Records expired for longer than this (24 hours) are discarded without restoring
     * favorability.
     */
    private static final long CLEANUP_MS = 24L * 60 * 60 * 1000L;

    /**
     * Favorability value treated as the maximum; levelOf maps it and anything above to level 3.
     */
    private static final int LEVEL_3_POINT = 384;
    /**
     * onServerTick does its work once per this many server ticks.
     */
    private static final int CHECK_INTERVAL = 20;

    /**
     * Maps a player UUID to the wall-clock time of their last trigger that anchored at least one
     * maid.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static int tickCounter = 0;

    public static void trigger(ServerPlayer player) {
        long now = System.currentTimeMillis();
        // Prunes entries past the cooldown so the map does not keep every player who ever
        // triggered.
        COOLDOWNS.entrySet().removeIf(e -> now - e.getValue() > COOLDOWN_MS);

        Long last = COOLDOWNS.get(player.getUUID());
        if (last != null && now - last < COOLDOWN_MS) {
            // Example: a trigger 4 minutes ago gives (600000 - 240000) / 1000 = 360 seconds
            // remaining.
            long remainSec = (COOLDOWN_MS - (now - last)) / 1000;
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.spirit_anchor_cooldown", remainSec));
            return;
        }

        ServerLevel level = player.serverLevel();
        SpiritAnchorSavedData data = SpiritAnchorSavedData.get(level);
        int count = 0;

        for (EntityMaid maid : MaidIndex.getOwnedMaids(player)) {
            // Only maids whose UUID is in the records of the tablet in the player's hand are
            // anchored.
            if (!isRegistered(player, maid.getUUID())) continue;

            // Read before maxing so the saved entry holds the value to restore later.
            int originalFav = maid.getFavorability();
            if (maid.getFavorability() != LEVEL_3_POINT) {
                maid.getFavorabilityManager().max();
            }
            maid.addEffect(new MobEffectInstance(InitMobEffects.THOUGHT_STEEL, 6000, 0, false, false));

            // Expiry is absolute wall-clock time, so it keeps counting while the server is off or
            // the maid is unloaded.
            data.put(maid.getUUID(), new SpiritAnchorSavedData.AnchorEntry(
                    player.getUUID(),
                    originalFav,
                    now + DURATION_MS));
            count++;
        }

        if (count > 0) {
            // The cooldown starts only when something was anchored, so a trigger with no matches
            // can be repeated at once.
            COOLDOWNS.put(player.getUUID(), now);
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.spirit_anchor_activated", count));
        } else {
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.spirit_anchor_none"));
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Counts every server tick and proceeds only on every 20th, resetting the counter.
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        SpiritAnchorSavedData data = SpiritAnchorSavedData.get(event.getServer().overworld());
        if (data.isEmpty()) return;

        long now = System.currentTimeMillis();
        List<UUID> resolved = new ArrayList<>();

        for (Map.Entry<UUID, SpiritAnchorSavedData.AnchorEntry> e : data.snapshot().entrySet()) {
            UUID maidUuid = e.getKey();
            SpiritAnchorSavedData.AnchorEntry entry = e.getValue();

            // 过期超过 24 小时：直接丢弃，不做回档
            if (now - entry.expireAtEpochMs() > CLEANUP_MS) {
                resolved.add(maidUuid);
                continue;
            }

            // Searches every loaded level; null means the maid entity is not currently loaded.
            EntityMaid maid = findMaidOnline(event.getServer(), maidUuid);
            // Still active: only a loaded, living maid gets her favorability re-maxed and the
            // effect re-added if it is gone.
            if (now < entry.expireAtEpochMs()) {
                if (maid != null && !maid.isRemoved() && maid.isAlive()) {
                    if (maid.getFavorability() != LEVEL_3_POINT) {
                        maid.getFavorabilityManager().max();
                    }
                    if (!maid.hasEffect(InitMobEffects.THOUGHT_STEEL)) {
                        // Converts the remaining ms to ticks at 50 ms each, minimum 1; for
                        // example, 90000 ms left gives 1800 ticks.
                        int remainTick = Math.max(1, (int) ((entry.expireAtEpochMs() - now) / 50));
                        maid.addEffect(new MobEffectInstance(InitMobEffects.THOUGHT_STEEL, remainTick, 0, false, false));
                    }
                }
                continue;
            }

            // Expired: a loaded maid is restored directly, otherwise her saved copy is looked up
            // in the owner's slab storage. If neither is found, the entry stays and is retried on
            // each check until the 24-hour cleanup drops it.
            if (maid != null && !maid.isRemoved()) {
                restoreMaid(maid, entry);
                closeMaidContainers(event.getServer(), maidUuid);
                resolved.add(maidUuid);
            } else if (restoreStoredMaid(event.getServer(), maidUuid, entry)) {
                closeMaidContainers(event.getServer(), maidUuid);
                resolved.add(maidUuid);
            }
        }

        // Removals are applied after the loop rather than while iterating the snapshot.
        for (UUID maidUuid : resolved) {
            data.remove(maidUuid);
        }
    }

    /**
     * Reverts an anchored maid. Baubles, favorability and attack change only when current
     * favorability exceeds the recorded value; health sync and effect removal happen on every
     * call.
     */
    private static void restoreMaid(EntityMaid maid, SpiritAnchorSavedData.AnchorEntry entry) {
        int original = entry.originalFavorability();
        if (maid.getFavorability() > original) {
            // Drops baubles beyond the slot count of the original level at the maid's position
            // before her favorability is lowered.
            dropOverflowBaubles(maid, levelOf(original));
            AttributeInstance healthAttr = maid.getAttribute(Attributes.MAX_HEALTH);
            TouhouLittleMaidManager.LOGGER.debug(
                    "[SpiritAnchor] restore {}: fav {} -> {}, maxHealth before {}",
                    maid.getUUID(),
                    maid.getFavorability(),
                    original,
                    healthAttr != null ? healthAttr.getBaseValue() : -1.0);
            maid.setFavorability(original);

            // The level is read after setFavorability so attack damage matches the restored value.
            int level = maid.getFavorabilityManager().getLevel();
            AttributeInstance attack = maid.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack != null) {
                attack.setBaseValue(maid.getFavorabilityManager().getAttackByLevel(level));
            }
        }
        ItemMaidManager.syncHealthByFavorability(maid);
        maid.removeEffect(InitMobEffects.THOUGHT_STEEL);
    }

    /**
     * Below 64 is level 0, below 192 is level 1, below 384 is level 2; for example, 100 gives
     * level 1.
     */
    private static int levelOf(int favorability) {
        if (favorability < 64) return 0;
        if (favorability < 192) return 1;
        if (favorability < LEVEL_3_POINT) return 2;
        return 3;
    }

    /**
     * Levels 0 and 1 share 10 slots, level 2 has 20, level 3 and above have 30.
     */
    private static int visibleBaubleSlots(int level) {
        if (level <= 1) return 10;
        if (level == 2) return 20;
        return 30;
    }

    /**
     * Example: target level 1 keeps slots 0 to 9; any non-empty stack from slot 10 to the
     * handler's last slot is cleared and spawned as an item entity.
     */
    private static void dropOverflowBaubles(EntityMaid maid, int targetLevel) {
        int targetSlots = visibleBaubleSlots(targetLevel);
        BaubleItemHandler handler = maid.getMaidBauble();
        int currentSlots = handler.getSlots();
        for (int i = targetSlots; i < currentSlots; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                handler.setStackInSlot(i, ItemStack.EMPTY);
                maid.spawnAtLocation(stack);
            }
        }
    }

    /**
     * Returns true once a stored copy is found and rewritten, false otherwise. It matches only
     * SMART_SLAB_HAS_MAID stacks whose MAID_INFO tag carries this maid's UUID.
     */
    private static boolean restoreStoredMaid(MinecraftServer server, UUID maidUuid,
                                              SpiritAnchorSavedData.AnchorEntry entry) {
        ServerLevel overworld = server.overworld();
        List<ItemStack> slabs = PlayerStorageData.getPlayerSlabs(overworld, entry.ownerUuid());

        for (int i = 0; i < slabs.size(); i++) {
            ItemStack slab = slabs.get(i);
            if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            var data = slab.get(InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            if (!tag.hasUUID("UUID") || !tag.getUUID("UUID").equals(maidUuid)) continue;

            // Any exception while loading or saving skips to the next slab.
            try {
                // A temporary entity is loaded from the tag so restoreMaid can run on it; it is
                // not added to the level here.
                EntityMaid maid = InitEntities.MAID.get().create(overworld);
                if (maid == null) continue;
                maid.load(tag);
                restoreMaid(maid, entry);

                CompoundTag newTag = new CompoundTag();
                maid.saveWithoutId(newTag);
                // The UUID is written back explicitly so later lookups by UUID still match.
                newTag.putUUID("UUID", maidUuid);
                slab.set(InitDataComponent.MAID_INFO, CustomData.of(newTag));
                // Saves the owner's whole slab list after the component is set on this slab.
                PlayerStorageData.setPlayerSlabs(overworld, entry.ownerUuid(), slabs);
                return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    private static EntityMaid findMaidOnline(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof EntityMaid maid) return maid;
        }
        return null;
    }

    /**
     * After a restore, closes the menu of any online player who is viewing this maid's container.
     */
    private static void closeMaidContainers(MinecraftServer server, UUID maidUuid) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof AbstractMaidContainer container
                    && container.getMaid() != null && container.getMaid().getUUID().equals(maidUuid)) {
                player.closeContainer();
            }
        }
    }

    /**
     * Returns false when no tablet is in hand, so anchoring requires holding one.
     */
    private static boolean isRegistered(ServerPlayer player, UUID maidUuid) {
        ItemStack tablet = ItemMaidManager.getTabletInHand(player);
        if (tablet.isEmpty()) return false;
        for (ItemMaidManager.MaidRecord record : ItemMaidManager.getRecords(tablet)) {
            if (record.uuid().equals(maidUuid)) return true;
        }
        return false;
    }

    /**
     * Scans every inventory slot for a tablet this player owns that carries the augment, then
     * checks the Curios tablet only when that mod is loaded.
     */
    public static boolean hasAnchorAugment(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (!ItemMaidManager.isTabletOwner(player, inv.getItem(i))) continue;
            if (hasAnchor(inv.getItem(i))) return true;
        }
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = CuriosTabletIntegration.getTabletFromCurios(player);
            if (ItemMaidManager.isTabletOwner(player, curios) && hasAnchor(curios)) return true;
        }
        return false;
    }

    /**
     * Non-tablet stacks return false; a tablet without an AUGMENTS component counts as having no
     * augments.
     */
    private static boolean hasAnchor(ItemStack tablet) {
        if (!(tablet.getItem() instanceof ItemMaidManager)) return false;
        List<ItemStack> augments = tablet.getOrDefault(
                com.bradazo.tlmmaidmanager.init.InitDataComponent.AUGMENTS, List.of());
        for (ItemStack augment : augments) {
            if (augment.getItem() instanceof ItemSpiritAnchor) return true;
        }
        return false;
    }
}
