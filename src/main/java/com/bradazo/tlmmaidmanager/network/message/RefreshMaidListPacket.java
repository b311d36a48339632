/*
 * Rebuilds the maid list for the held tablet and sends it to the client. The handler checks the
 * tablet and its owner, forces MaidIndex to reconcile, and calls ItemMaidManager.refresh with the
 * tablet's records. It stores the refreshed records on the tablet only when they changed. It then
 * uses MaidListSync either to send a diff against the last list this player received or, on a
 * first send, the full list, and records what was sent as the new baseline.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.MaidListSync;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** C2S 刷新女仆数据 — 重新扫描并下发列表。 */
public record RefreshMaidListPacket() implements CustomPacketPayload {
    public static final Type<RefreshMaidListPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "refresh_maid_list")
    );

    /**
     * The packet has no payload, so the unit codec always decodes to the same shared instance.
     */
    public static final StreamCodec<ByteBuf, RefreshMaidListPacket> STREAM_CODEC = StreamCodec.unit(new RefreshMaidListPacket());

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RefreshMaidListPacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("refresh_maid_list", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;

                ItemStack tablet = ItemMaidManager.getTabletInHand(player);
                // Without a tablet in either hand the request ends here, before the owner check.
                if (tablet.isEmpty()) return;

                // 校验平板主人
                if (!ItemMaidManager.ensureTabletOwner(player, tablet)) return;

                // 刷新前强制纠偏 MaidIndex
                com.bradazo.tlmmaidmanager.util.MaidIndex.forceReconcile(player);

                // refresh works from the player's current level and the records already on the
                // tablet. It returns both updated records and the maid data to display.
                ItemMaidManager.RefreshResult result = ItemMaidManager.refresh(
                        player.serverLevel(), player, ItemMaidManager.getRecords(tablet));

                // A write-back needs a non-empty result and a difference from the stored records.
                // For example, if refresh returns no records and no maids while the tablet holds
                // three, the condition is false and the three records are kept.
                if ((!result.records().isEmpty() || !result.maids().isEmpty())
                        && !result.records().equals(ItemMaidManager.getRecords(tablet))) {
                    // 记录变化才写回
                    tablet.set(InitDataComponent.MAID_RECORDS, result.records());
                }

                // 有先前状态时走差量同步
                java.util.List<SyncMaidListPacket.MaidData> maids = result.maids();
                // Prior state means MaidListSync has already recorded a list sent to this player,
                // so only the changes need to go out.
                if (MaidListSync.hasPriorState(player)) {
                    SyncMaidListDiffPacket diff = MaidListSync.diffFor(player, maids);
                    // A null diff sends nothing and leaves the stored baseline as it was. After a
                    // diff is sent, the current list becomes the new baseline for the next
                    // comparison.
                    if (diff != null) {
                        PacketDistributor.sendToPlayer(player, diff);
                        MaidListSync.markFullSent(player, maids);
                    }
                } else if (!maids.isEmpty()) {
                    // 首次下发完整列表
                    PacketDistributor.sendToPlayer(player, new SyncMaidListPacket(maids));
                    // With no prior state and an empty list, nothing is sent and nothing is
                    // marked, so the next refresh again takes the full-list path.
                    MaidListSync.markFullSent(player, maids);
                }
            }));
        }
    }
}
