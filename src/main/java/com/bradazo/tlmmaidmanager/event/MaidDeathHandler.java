/*
 * When a maid dies on the server and her owner is online, finds her record on each of the owner's
 * tablets and rewrites it with her death position, dimension and a fresh fingerprint. The record
 * keeps its UUID, name, health, max health and task. onMaidDeath filters the event, and
 * updateTablets collects the candidate stacks and rewrites one record per tablet.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidDeathEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;

public class MaidDeathHandler {

    @SubscribeEvent
    public void onMaidDeath(MaidDeathEvent event) {
        EntityMaid maid = event.getMaid();
        if (maid.level().isClientSide) return;
        // Tablets are only updated when the owner is an online server player, in any dimension.
        if (!(((ServerLevel) maid.level()).getServer().getPlayerList().getPlayer(maid.getOwnerUUID()) instanceof ServerPlayer owner)) return;

        updateTablets(owner, maid);
    }

    private void updateTablets(ServerPlayer owner, EntityMaid deadMaid) {
        UUID deadUuid = deadMaid.getUUID();
        // Position is taken as block coordinates, and the dimension as its id string.
        String deadName = deadMaid.getDisplayName().getString();
        int x = deadMaid.blockPosition().getX();
        int y = deadMaid.blockPosition().getY();
        int z = deadMaid.blockPosition().getZ();
        String dim = deadMaid.level().dimension().location().toString();

        List<ItemStack> candidates = new ArrayList<>();
        // The main hand and offhand come first. The selected hotbar slot is skipped below because
        // its stack is already in the list as the main-hand item.
        candidates.add(owner.getMainHandItem());
        candidates.add(owner.getOffhandItem());
        Inventory inv = owner.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i == inv.selected) continue;
            candidates.add(inv.getItem(i));
        }

        for (ItemStack stack : candidates) {
            if (!(stack.getItem() instanceof ItemMaidManager)) continue;
            // Edits a copy of the records and writes it back only when a record changed.
            List<ItemMaidManager.MaidRecord> records = new ArrayList<>(ItemMaidManager.getRecords(stack));
            boolean changed = false;

            // 优先 UUID 匹配
            int target = -1;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).uuid().equals(deadUuid)) { target = i; break; }
            }
            // 名字兜底
            if (target < 0) {
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).name().equals(deadName)) { target = i; break; }
                }
            }

            if (target >= 0) {
                ItemMaidManager.MaidRecord r = records.get(target);
                // Only the first match on each tablet is replaced.
                records.set(target, new ItemMaidManager.MaidRecord(
                        r.uuid(), ItemMaidManager.maidFingerprint(deadMaid), r.name(),
                        r.health(), r.maxHealth(), r.taskName(), dim, x, y, z));
                changed = true;
            }

            if (changed) {
                stack.set(InitDataComponent.MAID_RECORDS, records);
            }
        }
    }
}
