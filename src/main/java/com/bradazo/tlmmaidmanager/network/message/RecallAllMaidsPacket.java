/*
 * Teleports every maid recorded on the held tablet to the requesting player. The handler requires
 * a tablet in hand and collects the UUIDs from its records. It then teleports each maid that
 * MaidIndex lists as owned by the player and whose UUID is in that set. Finally it hands the same
 * set to MaidTeleporter.recallUnloadedMaids. Config.CROSS_DIMENSION decides whether maids in other
 * dimensions are included.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.MaidTeleporter;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** C2S 把平板登记的所有女仆召回玩家身边。 */
public record RecallAllMaidsPacket() implements CustomPacketPayload {
    public static final Type<RecallAllMaidsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "recall_all_maids")
    );

    /**
     * The packet has no fields, so the unit codec writes nothing and decodes every packet to the
     * same shared instance.
     */
    public static final StreamCodec<ByteBuf, RecallAllMaidsPacket> STREAM_CODEC = StreamCodec.unit(new RecallAllMaidsPacket());

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RecallAllMaidsPacket message, IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("recall_all_maids", () -> {
                ServerPlayer player = (ServerPlayer) context.player();
                if (player == null) return;

                // 必须手持平板才允许召回
                if (!ItemMaidManager.hasTabletInHand(player)) return;

                // getTabletInHand can still return an empty stack, and that also ends the request.
                ItemStack tablet = ItemMaidManager.getTabletInHand(player);
                if (tablet.isEmpty()) return;

                // The set holds the UUIDs recorded on the tablet. A HashSet makes repeated records
                // count once and keeps the per-maid membership test below cheap.
                Set<UUID> tracked = new HashSet<>();
                for (ItemMaidManager.MaidRecord r : ItemMaidManager.getRecords(tablet)) {
                    tracked.add(r.uuid());
                }

                // 跨维度分支:开关启用时用 null 跳过维度过滤
                for (EntityMaid maid : MaidIndex.getOwnedMaids(
                        player, Config.CROSS_DIMENSION.get() ? null : player.serverLevel())) {
                    // Owned maids that are not recorded on this tablet stay where they are.
                    if (!tracked.contains(maid.getUUID())) continue;
                    MaidTeleporter.teleportMaidToPlayer(maid, player);
                }
                // The loaded maids have already been teleported by the loop above. The same UUID
                // set and the cross-dimension flag are then passed to recallUnloadedMaids.
                MaidTeleporter.recallUnloadedMaids(player, tracked, Config.CROSS_DIMENSION.get());
            }));
        }
    }
}
