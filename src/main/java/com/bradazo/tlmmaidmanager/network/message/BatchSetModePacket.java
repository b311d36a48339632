/*
 * Client request to apply one action to many owned maids at once, covering both maids in the world
 * and maids stored in slabs in the player's storage. The codec carries up to 512 maid UUIDs, an
 * action word and a task id string. On the server thread, after the tablet check, the handler
 * gathers owned maids and applies the action to each one that matches. It then walks the player's
 * stored slabs, reads each maid's UUID from MAID_INFO and applies the matching change through
 * ItemMaidManager.updateStoredMaid. An empty UUID list selects every maid, and an unrecognised
 * action word changes nothing.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record BatchSetModePacket(List<UUID> maidUuids, String action, String taskUid) implements CustomPacketPayload {
    public static final Type<BatchSetModePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "batch_set_mode"));
    /**
     * A UUID list longer than 512 entries fails decoding.
     */
    private static final int MAX_UUIDS = 512;
    public static final StreamCodec<ByteBuf, BatchSetModePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, UUIDUtil.STREAM_CODEC, MAX_UUIDS), BatchSetModePacket::maidUuids,
            ByteBufCodecs.STRING_UTF8, BatchSetModePacket::action,
            ByteBufCodecs.STRING_UTF8, BatchSetModePacket::taskUid,
            BatchSetModePacket::new
    );

    public static void handle(final BatchSetModePacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("batch_set_mode", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                // With no player attached to the context the request ends here, before the tablet
                // check.
                if (player == null) return;
                if (!ItemMaidManager.hasTabletInHand(player)) return;

                // ---- 在世女仆 (依 CROSS_DIMENSION 选维度 / null = 跨维度) ----
                // 空 UUID 列表表示作用于全部女仆。
                List<EntityMaid> allMaids =
                        MaidIndex.getOwnedMaids(player,
                                Config.CROSS_DIMENSION.get() ? null : player.serverLevel());

                for (EntityMaid maid : allMaids) {
                    // With the list [A, B], only maids A and B are changed; with an empty list,
                    // every owned maid returned by MaidIndex is changed.
                    boolean matches = message.maidUuids().isEmpty() || message.maidUuids().contains(maid.getUUID());
                    if (!matches) continue;
                    // Recognised words are "task", "sit", "stand" and "follow"; there is no
                    // default branch, so any other word leaves the maid unchanged.
                    switch (message.action()) {
                        case "task" -> {
                            // The task id is parsed again for each maid. An unparseable id gives
                            // null and is skipped, and a parsed id with no registered task leaves
                            // the maid's task as it was.
                            ResourceLocation taskId = ResourceLocation.tryParse(message.taskUid());
                            if (taskId != null)
                                TaskManager.findTask(taskId).ifPresent(maid::setTask);
                        }
                        case "sit" -> maid.setInSittingPose(true);
                        case "stand" -> maid.setInSittingPose(false);
                        // Follow both turns off home mode and stands the maid up; doing only one
                        // would leave the maid sitting or tied to its home area.
                        case "follow" -> {
                            maid.setHomeModeEnable(false);
                            maid.setInSittingPose(false);
                        }
                    }
                }

                // ---- 存储中的女仆 (玩家存储里的含女仆魂符) ----
                List<ItemStack> slabs =
                        PlayerStorageData.getPlayerSlabs(player.serverLevel(), player.getUUID());
                for (ItemStack slab : slabs) {
                    // Only slabs of the maid-holding item are considered; other storage items are
                    // passed over.
                    if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
                    CustomData cd =
                            slab.get(InitDataComponent.MAID_INFO);
                    if (cd == null) continue;
                    // copyTag gives a copy used only to read the UUID, and changes to the stored
                    // maid go through updateStoredMaid instead.
                    CompoundTag tag = cd.copyTag();
                    // Slabs whose maid data has no UUID cannot be matched and are skipped.
                    if (!tag.hasUUID("UUID")) continue;
                    UUID uid = tag.getUUID("UUID");
                    if (!message.maidUuids().isEmpty() && !message.maidUuids().contains(uid)) continue;
                    // Stored maids use the same selection rule and action words as maids in the
                    // world. Each change is applied by updateStoredMaid to the maid with that
                    // UUID, and the task branch parses the task id in the same way as above.
                    switch (message.action()) {
                        case "task" -> {
                            ResourceLocation taskId = ResourceLocation.tryParse(message.taskUid());
                            if (taskId != null)
                                ItemMaidManager.updateStoredMaid(player, uid,
                                        m -> TaskManager.findTask(taskId).ifPresent(m::setTask));
                        }
                        case "sit" -> ItemMaidManager.updateStoredMaid(player, uid, m -> m.setInSittingPose(true));
                        case "stand" -> ItemMaidManager.updateStoredMaid(player, uid, m -> m.setInSittingPose(false));
                        case "follow" -> ItemMaidManager.updateStoredMaid(player, uid, m -> m.setInSittingPose(false)); // 存储中的女仆只取消坐下
                    }
                }
            }));
        }
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
