package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client packet: rename a maid via the tablet (with {@link #newName} being what the player typed).
 * <p>
 * Server enforces:
 * <ul>
 *   <li>Player must hold a tablet.</li>
 *   <li>A loaded maid is renamed only if {@code isOwnedBy(player)}; otherwise the stored maid
 *       record is tried, and if that fails a translatable error message is sent.</li>
 *   <li>Name length is clamped to 32 characters; control characters and DEL are stripped.</li>
 * </ul>
 */
public record RenameMaidPacket(UUID maidUuid, String newName) implements CustomPacketPayload {

    public static final Type<RenameMaidPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "rename_maid"));

    /** Maximum name length accepted by the stream codec. */
    private static final int MAX_NAME_STREAM = 64;

    /**
     * Decoding rejects names over 64 characters. Names of 33 to 64 characters decode and are then
     * cut to 32 by sanitize.
     */
    public static final StreamCodec<ByteBuf, RenameMaidPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RenameMaidPacket::maidUuid,
            ByteBufCodecs.stringUtf8(MAX_NAME_STREAM), RenameMaidPacket::newName,
            RenameMaidPacket::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RenameMaidPacket msg, IPayloadContext ctx) {
        if (!ctx.flow().isServerbound()) return;
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("rename_maid", () -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // The name is sanitized once, so the loaded-maid path and the stored-maid path both
            // get the same cleaned value.
            String name = sanitize(msg.newName());

            EntityMaid maid = ItemMaidManager.findMaidOrLoadChunk(player, msg.maidUuid());
            if (maid != null && maid.isOwnedBy(player)) {
                // An empty name after sanitizing clears the custom name instead of setting a blank
                // one.
                maid.setCustomName(name.isEmpty() ? null : Component.literal(name));
                maid.setCustomNameVisible(true);
                maid.setPersistenceRequired();
                // The record name is updated on both success paths, so the tablet's list matches
                // the maid.
                ItemMaidManager.updateMaidRecordName(player, msg.maidUuid(), name);
                return;
            }

            // Fall back to renaming the stored maid.
            if (ItemMaidManager.renameStoredMaid(player, msg.maidUuid(), name)) {
                ItemMaidManager.updateMaidRecordName(player, msg.maidUuid(), name);
                return;
            }

            // Reached when no owned loaded maid was found and renameStoredMaid returned false.
            player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.maid_not_found"));
        }));
    }

    /** Strip control characters / DEL and cap length at 32 chars. */
    private static String sanitize(String raw) {
        // A null name becomes "", which clears the custom name.
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder();
        // The 32-character cap counts only kept characters, so stripped control characters don't
        // use it up. Trim runs afterwards, so " abc " becomes "abc".
        for (int i = 0; i < raw.length() && sb.length() < 32; i++) {
            char c = raw.charAt(i);
            if (c < 0x20 || c == 0x7F) continue;
            sb.append(c);
        }
        return sb.toString().trim();
    }
}
