/*
 * When a maid joins a server level and her owner is online, relinks tablet records that lost their
 * maid. A record qualifies when its fingerprint equals the new maid's and its UUID belongs to none
 * of the owner's loaded, released or slab-stored maids; it is then replaced with a fresh record
 * built from the entity. relinkRecords builds the known-UUID set and rewrites at most one record
 * per inventory tablet. Each relink calls relinkChipBindings to move emergency chip bindings from
 * the old UUID to the new one on inventory and curios tablets.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.item.ItemEmergencyChip;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * 女仆加载进世界时，在数据中查找未关联的匹配。
 * 当女仆实体 UUID 不在已知列表中（=全新 UUID），尝试用指纹
 * 找回旧记录并重新关联。
 */
public final class MaidRecordRelinkHandler {

    /**
     * Only static members; the handler is subscribed as a class, not an instance.
     */
    private MaidRecordRelinkHandler() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        if (maid.level().isClientSide) return;

        UUID owner = maid.getOwnerUUID();
        // Maids without an owner are never relinked.
        if (owner == null) return;

        // 只处理服务端
        if (!(maid.level() instanceof ServerLevel serverLevel)) return;
        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(owner);
        // With the owner offline, nothing is relinked on this join.
        if (player == null) return; // 主人还没上线

        relinkRecords(player, maid);
    }

    private static void relinkRecords(ServerPlayer player, EntityMaid newMaid) {
        UUID newUuid = newMaid.getUUID();
        // Matched against each record's stored fingerprint below.
        UUID newFingerprint = ItemMaidManager.maidFingerprint(newMaid);

        // 收集所有仍然存活的女仆 UUID
        Set<UUID> aliveUuids = new HashSet<>();
        // 在世女仆
        for (EntityMaid m : MaidIndex.getOwnedMaids(player)) {
            // Loaded owned maids, which include the new maid herself; her own records are skipped
            // anyway by the UUID check.
            aliveUuids.add(m.getUUID());
        }
        // 放生女仆
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        if (worldData != null) {
            List<MaidInfo> infos = worldData.getPlayerMaidInfos(player);
            if (infos != null) {
                // Maids in the owner's maid world-data list are added too.
                for (MaidInfo info : infos) aliveUuids.add(info.getEntityId());
            }
        }
        // 智能板条
        for (ItemStack slab : PlayerStorageData
                .getPlayerSlabs(player.serverLevel(), player.getUUID())) {
            CustomData data = slab.get(InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            // A slab contributes only if its maid info carries a UUID tag.
            if (tag.hasUUID("UUID")) aliveUuids.add(tag.getUUID("UUID"));
        }

        // 遍历所有精灵杖，修复断裂记录
        Inventory inv = player.getInventory();
        // Only inventory slots are scanned for records here, while the chip relink also covers the
        // curios tablet.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!(stack.getItem() instanceof ItemMaidManager)) continue;

            List<ItemMaidManager.MaidRecord> records = new ArrayList<>(ItemMaidManager.getRecords(stack));
            boolean changed = false;

            for (int j = 0; j < records.size(); j++) {
                ItemMaidManager.MaidRecord r = records.get(j);
                // 跳过 UUID 已匹配的
                if (r.uuid().equals(newUuid)) continue;
                // 跳过没有指纹的记录
                if (r.fingerprint().equals(Util.NIL_UUID)) continue;
                // 指纹不匹配，跳过
                if (!r.fingerprint().equals(newFingerprint)) continue;
                // UUID 在存活列表中，是其他女仆，跳过
                if (aliveUuids.contains(r.uuid())) continue;

                UUID oldUuid = r.uuid();
                // The whole record is rebuilt from the entity, so name, position and the other
                // fields are refreshed along with the UUID.
                records.set(j, ItemMaidManager.MaidRecord.fromEntity(newMaid));
                // 同时修复关联的急救芯片
                relinkChipBindings(player, oldUuid, newUuid);
                changed = true;
                // Stops after the first match on this tablet; other tablets can still relink their
                // own record.
                break; // 一个女仆只匹配一条记录
            }

            if (changed) {
                stack.set(com.bradazo.tlmmaidmanager.init.InitDataComponent.MAID_RECORDS, records);
            }
        }
    }

    /** 修复急救芯片的 BOUND_MAID.uuid */
    private static void relinkChipBindings(ServerPlayer player, UUID oldUuid, UUID newUuid) {
        // Gathers every inventory slot and the curios tablet, if any; non-tablets are filtered in
        // the next loop.
        List<ItemStack> tablets = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            tablets.add(inv.getItem(i));
        }
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = CuriosTabletIntegration.getTabletFromCurios(player);
            if (!curios.isEmpty()) tablets.add(curios);
        }
        for (ItemStack tablet : tablets) {
            if (!(tablet.getItem() instanceof ItemMaidManager)) continue;
            List<ItemStack> augments = new ArrayList<>(tablet.getOrDefault(
                    com.bradazo.tlmmaidmanager.init.InitDataComponent.AUGMENTS, List.of()));
            boolean changed = false;
            for (int i = 0; i < augments.size(); i++) {
                ItemStack augment = augments.get(i);
                if (!(augment.getItem() instanceof ItemEmergencyChip)) continue;
                var bound = augment.get(com.bradazo.tlmmaidmanager.init.InitDataComponent.BOUND_MAID);
                // Every chip on a tablet bound to the old UUID is rebound, keeping its stored
                // name.
                if (bound != null && bound.uuid().equals(oldUuid)) {
                    augment.set(com.bradazo.tlmmaidmanager.init.InitDataComponent.BOUND_MAID,
                            new ItemEmergencyChip.BoundMaidData(newUuid, bound.name()));
                    changed = true;
                }
            }
            // The chips were changed in place inside the copied list; setting the list back stores
            // the change on the tablet.
            if (changed) tablet.set(com.bradazo.tlmmaidmanager.init.InitDataComponent.AUGMENTS, augments);
        }
    }
}
