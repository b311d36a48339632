/*
 * Lets a client clear the name of one of its work blocks in a given dimension and get back its
 * refreshed list. On the server thread the handler turns the dimension string into a ServerLevel.
 * It looks the entry up by name among the player's named entries and, failing that, by block
 * position through SableCompat. It clears the name with WorkBlockData.removeName, then sends a
 * WorkBlockListPacket built from the player's remaining named entries.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record RemoveWorkBlockPacket(String dimension, int x, int y, int z, String name) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RemoveWorkBlockPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "remove_work_block"));

    /**
     * The wire order is dimension, x, y, z, name. Coordinates go as VarInts, so a negative
     * coordinate always takes five bytes.
     */
    public static final StreamCodec<ByteBuf, RemoveWorkBlockPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RemoveWorkBlockPacket::dimension,
            ByteBufCodecs.VAR_INT, RemoveWorkBlockPacket::x,
            ByteBufCodecs.VAR_INT, RemoveWorkBlockPacket::y,
            ByteBufCodecs.VAR_INT, RemoveWorkBlockPacket::z,
            ByteBufCodecs.STRING_UTF8, RemoveWorkBlockPacket::name,
            RemoveWorkBlockPacket::new);

    public static void handle(final RemoveWorkBlockPacket message, final IPayloadContext context) {
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> ServerPacketUtil.runSafely("remove_work_block", () -> {
                Player sender = context.player();
                // The request is dropped with no reply when the sender is not a ServerPlayer or
                // holds no tablet.
                if (!(sender instanceof ServerPlayer player)) return;
                if (!ItemMaidManager.hasTabletInHand(player)) return;
                // An unmatched dimension id yields null, which also ends the handler without a
                // reply.
                ServerLevel level = resolveLevel(player, message.dimension());
                if (level == null) return;

                WorkBlockData data = WorkBlockData.get(level);
                // Try name lookup first, then physical position
                WorkBlockData.Entry entry = findByName(data, message.name(), player.getUUID());
                if (entry == null) {
                    entry = SableCompat.findWorkBlockByPos(level,
                            new BlockPos(message.x(), message.y(), message.z()), player);
                }
                // Removal uses the entry's stored coordinates rather than the packet's. A name
                // match therefore clears the block where it is recorded, even if x, y and z point
                // elsewhere.
                if (entry != null) {
                    data.removeName(level, new BlockPos(entry.x(), entry.y(), entry.z()), player.getUUID());
                }

                // The list is sent even when no entry matched, so any request that passes the
                // checks above gets the current list back.
                List<WorkBlockListPacket.Entry> out = new ArrayList<>();
                for (WorkBlockData.Entry e : data.getNamedEntries(player.getUUID())) {
                    out.add(SableCompat.toListEntry(level, e));
                }
                PacketDistributor.sendToPlayer(player, new WorkBlockListPacket(out));
            }));
        }
    }

    /**
     * Returns the first of this player's named entries whose name equals the given text exactly,
     * case included. A null or empty name skips the search, so the caller falls back to the
     * position lookup.
     */
    private static WorkBlockData.Entry findByName(WorkBlockData data, String name, UUID playerUuid) {
        if (name == null || name.isEmpty()) return null;
        for (WorkBlockData.Entry e : data.getNamedEntries(playerUuid)) {
            if (e.name().equals(name)) return e;
        }
        return null;
    }

    /**
     * Compares the full dimension id string, for example minecraft:the_nether, with each level
     * from the server's getAllLevels. Returns null when none matches.
     */
    private static ServerLevel resolveLevel(ServerPlayer player, String dimension) {
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    @Override @NotNull public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
