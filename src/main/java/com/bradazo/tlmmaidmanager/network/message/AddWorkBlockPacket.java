/*
 * Carries a client request to give a name to the work block at a given position in a given
 * dimension. The codec writes the dimension id, three var-int coordinates and the name. On the
 * server thread, the handler runs its checks in order: the player holds the tablet, the dimension
 * exists, and the block at the position is still a work block. It then picks the target entry,
 * trims and caps the name, enforces the per-player quota and stores the name. On success it sends
 * the player's whole refreshed named list back as a WorkBlockListPacket.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record AddWorkBlockPacket(String dimension, int x, int y, int z, String name) implements CustomPacketPayload {
    public static final Type<AddWorkBlockPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "add_work_block"));
    /**
     * Names longer than this many characters are cut to this length by the handler rather than
     * rejected.
     */
    public static final int MAX_NAME_LENGTH = 32;
    /**
     * Both strings may be up to 64 characters on the wire. A 50-character name therefore decodes
     * and is later cut to 32, while longer strings, including dimension ids, fail decoding.
     */
    private static final int MAX_STRING_STREAM = MAX_NAME_LENGTH * 2;
    public static final StreamCodec<ByteBuf, AddWorkBlockPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(MAX_STRING_STREAM), AddWorkBlockPacket::dimension,
        ByteBufCodecs.VAR_INT, AddWorkBlockPacket::x,
        ByteBufCodecs.VAR_INT, AddWorkBlockPacket::y,
        ByteBufCodecs.VAR_INT, AddWorkBlockPacket::z,
        ByteBufCodecs.stringUtf8(MAX_STRING_STREAM), AddWorkBlockPacket::name,
        AddWorkBlockPacket::new);

    /**
     * 为玩家给一个工作方块命名并加入已存名字列表。玩家须手持平板、目标方块须仍是工作方块；
     * 若该位置已属于某个条目，则对该条目重命名。成功后下发刷新后的名字列表。
     */
    public static void handle(final AddWorkBlockPacket message, final IPayloadContext context) {
        // Only requests from client to server are acted on. The work is queued onto the server
        // thread because it reads and writes world data, and it is wrapped in
        // ServerPacketUtil.runSafely under the key add_work_block.
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("add_work_block", () -> {
                if (!(context.player() instanceof ServerPlayer player)) return;
                if (!ItemMaidManager.hasTabletInHand(player)) return;

                // A dimension id that matches no loaded level makes resolveLevel return null, and
                // the request is dropped without a message.
                ServerLevel level = resolveLevel(player, message.dimension());
                if (level == null) return;
                BlockPos pos = new BlockPos(message.x(), message.y(), message.z());
                // Rejects a position whose block is no longer a work block, for example one broken
                // after the client sent the request.
                if (!level.getBlockState(pos).is(InitBlocks.WORK_BLOCK.get())) return;

                WorkBlockData data = WorkBlockData.get(level);
                String trimmed = message.name().trim();

                // 若该位置已属于某个条目 (含 Sable 多子方块)，改用该条目的位置，
                // 避免为同一目标生成重复条目。
                WorkBlockData.Entry existing = SableCompat.findAnyEntryByPos(level, pos, player);
                // If the clicked position belongs to an existing entry whose main position is at
                // (10, 64, 10), the name is stored against (10, 64, 10) rather than the clicked
                // block.
                BlockPos mainPos = existing != null
                        ? new BlockPos(existing.x(), existing.y(), existing.z())
                        : pos;

                // The name is checked after trimming, so a name of only spaces is dropped
                // silently.
                if (trimmed.isEmpty()) return;
                // A 40-character name keeps its first 32 characters; the cut counts UTF-16 units.
                if (trimmed.length() > MAX_NAME_LENGTH) trimmed = trimmed.substring(0, MAX_NAME_LENGTH);

                // 新增名字 (而非重命名一个已有条目) 才会占用数量配额。
                if (existing == null && data.getEntries(player.getUUID()).size() >= WorkBlockData.MAX_ENTRIES_PER_PLAYER) {
                    player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.work_block_limit"));
                    return;
                }
                // addName 带唯一性检查: 撞名返回 false。
                if (!data.addName(level, mainPos, trimmed, player.getUUID())) {
                    player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.work_block_name_used"));
                    return;
                }
                // Sent only after addName succeeds; the stored, trimmed and capped name is passed
                // as the message argument.
                player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.work_block_added", trimmed));

                // 刷新已存名字列表。
                List<WorkBlockListPacket.Entry> out = new ArrayList<>();
                // The full named list is rebuilt and sent, not just the new entry, so the client
                // can replace its copy outright.
                for (WorkBlockData.Entry e : data.getNamedEntries(player.getUUID())) {
                    out.add(SableCompat.toListEntry(level, e));
                }
                PacketDistributor.sendToPlayer(player, new WorkBlockListPacket(out));
            }));
        }
    }

    /**
     * Scans every loaded level and compares the full dimension id string, such as
     * "minecraft:overworld"; returns null when none matches.
     */
    private static ServerLevel resolveLevel(ServerPlayer player, String dimension) {
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
