/*
 * Brings back one of the player's maids from a single UUID sent by the client, which is tried
 * against three sources in turn. On the server thread, after the tablet and shrine-augment checks,
 * it first looks for a matching identity record on the held tablet and respawns the maid under
 * that UUID. Failing that, it treats the UUID as a tombstone entity ID, then as the fingerprint of
 * a film in the inventory. A strategy that returns true stops the chain. Tombstones are found
 * through the owner's MaidWorldData index before loaded levels are scanned, and a tombstone
 * revival gives all remaining items to the player and removes the tombstone.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client → Server: revive a maid.
 *
 * Priority:
 *   1. Respawn from identity record (respawn with saved UUID for pairability)
 *   2. Revive from tombstone (item recovery without reverse pairing)
 *   3. Revive from film (best-effort mapping)
 */
public record ReviveMaidPacket(UUID maidUuid) implements CustomPacketPayload {

    /**
     * Spans ±3e7 on every axis, so getEntitiesOfClass with this box matches entities anywhere in a
     * level instead of around a point.
     */
    private static final AABB WORLD_BOX =
            new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7);

    public static final CustomPacketPayload.Type<ReviveMaidPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "tlm_maid_manager", "revive_maid"));

    /**
     * The wire format carries only the UUID; the server decides whether it is a record UUID, a
     * tombstone entity ID or a film fingerprint by which strategy finds a match.
     */
    public static final StreamCodec<ByteBuf, ReviveMaidPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,        ReviveMaidPacket::maidUuid,
                    ReviveMaidPacket::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ReviveMaidPacket message, IPayloadContext context) {
        // Packets arriving in the clientbound direction are dropped, so the revive logic runs only
        // on the server side.
        if (!context.flow().isServerbound()) {
            return;
        }
        // enqueueWork moves the body onto the main server thread, where entities are spawned and
        // inventories edited; the body runs inside ServerPacketUtil.runSafely under the
        // "revive_maid" label.
        context.enqueueWork(() -> ServerPacketUtil.runSafely("revive_maid", () -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) {
                return;
            }

            // Without the tablet in hand the request is dropped silently, whereas a missing shrine
            // augment is reported to the player.
            if (!ItemMaidManager.hasTabletInHand(player)) {
                return;
            }
            if (!ItemMaidManager.hasAugment(player, InitItems.AUGMENT_SHRINE_MODULE.get())) {
                player.sendSystemMessage(Component.translatable(
                        "message.tlm_maid_manager.revive_need_shrine"));
                return;
            }

            // A false result passes the same UUID on to the next interpretation; the film
            // strategy's result is ignored because nothing follows it.
            if (reviveFromRecord(player, message.maidUuid)) return;
            if (reviveFromTombstone(player, message.maidUuid)) return;
            reviveFromFilm(player, message.maidUuid);
        }));
    }

    // ========== Strategy 1: identity record (can be paired again) ==========

    private static boolean reviveFromRecord(ServerPlayer player, UUID maidUuid) {
        ItemStack tablet = ItemMaidManager.getTabletInHand(player);
        // Identity records are stored on the held tablet, so without one this strategy cannot
        // apply.
        if (tablet.isEmpty()) return false;

        ItemMaidManager.MaidRecord record = null;
        for (ItemMaidManager.MaidRecord r : ItemMaidManager.getRecords(tablet)) {
            if (r.uuid().equals(maidUuid)) {
                record = r;
                break;
            }
        }
        if (record == null) return false;

        // UUID already alive in world: do not create another duplicate.
        for (ServerLevel l : player.serverLevel().getServer().getAllLevels()) {
            // Finding a loaded maid with this UUID returns true without a message, which also
            // keeps the tombstone and film strategies from spawning a copy.
            if (!l.getEntities(EntityMaid.TYPE, m -> m.getUUID().equals(maidUuid))
                    .isEmpty()) {
                return true;
            }
        }
        // Maid at another location (not level-scoped) still occupies this identity.
        if (isMaidUuidAliveInWorldData(player, maidUuid)) {
            // Returning true stops the chain after informing the player, instead of letting a
            // later strategy create a second maid for this identity.
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.maid_alive_elsewhere", record.name()));
            return true;
        }

        ServerLevel level = player.serverLevel();

        // Prefer the film in a tombstone matching the name, then fall back to an inventory film matching the fingerprint.
        ItemStack film = ItemStack.EMPTY;
        // The match is by the record's name, and the tombstone may be in a different dimension
        // from the player.
        EntityTombstone tombstone = findTombstoneByName(player, record.name());
        if (tombstone != null) {
            film = findFilmInTombstone(tombstone);
        }

        // If no film in tombstone, try to find any film in inventory matching maid (by fingerprint).
        if (film.isEmpty()) {
            // A null or nil fingerprint makes this return EMPTY, so such a record is revived only
            // from a tombstone film or as a blank maid.
            film = findFilmByFingerprintInInventory(player, record.fingerprint());
        }

        EntityMaid maid = null;
        // Try to restore the maid from the film's saved data.
        if (!film.isEmpty()) {
            net.minecraft.world.item.component.CustomData data = film.get(InitDataComponent.MAID_INFO);
            if (data != null) {
                try {
                    maid = new EntityMaid(level);
                    // If reading the saved data throws, the shrink below is skipped, so the film
                    // is kept and a blank maid is created instead.
                    maid.readAdditionalSaveData(data.copyTag());
                    film.shrink(1);
                } catch (Exception e) {
                    TouhouLittleMaidManager.LOGGER.warn(
                            "Failed to revive maid {} from tombstone film", record.name(), e);
                    maid = null;
                }
            }
        }
        if (maid == null) {
            // This is reached without a usable film or after a failed read; create can return
            // null, and the method then reports false so the tombstone strategy gets a chance.
            maid = InitEntities.MAID.get().create(level);
        }
        if (maid == null) return false;

        if (tombstone != null) {
            // Runs before the discard below; when the film came from this tombstone with a count
            // of 1, the shrink above emptied its slot, so it is not handed back.
            restoreMaidItems(tombstone, player);
        }

        // Replaces whatever UUID the film data set with the record's UUID before the entity is
        // added, so the tablet record points at this maid again.
        maid.setUUID(maidUuid);
        maid.setCustomName(Component.literal(record.name()));
        maid.tame(player);
        // Placed at the player's position and yaw, with pitch reset to 0.
        maid.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
        level.addFreshEntity(maid);
        if (tombstone != null) {
            tombstone.discard();
        }
        player.sendSystemMessage(Component.translatable(
                "message.tlm_maid_manager.maid_revived", record.name()));
        return true;
    }

    // ========== Strategy 2: tombstone (items only, no record) ==========

    private static boolean reviveFromTombstone(ServerPlayer player, UUID tombstoneUuid) {
        // Here the UUID is read as a tombstone entity ID owned by the player.
        EntityTombstone tombstone = findTombstoneByUuid(player, tombstoneUuid);
        if (tombstone == null) return false;

        // Uses the tombstone's own level, which may not be the player's level.
        ServerLevel level = (ServerLevel) tombstone.level();
        String name = tombstone.getMaidName().getString();

        // Only the first film that carries MAID_INFO is used; any other films stay in the slots
        // and go to the player with the rest of the items.
        for (int i = 0; i < tombstone.getItems().getSlots(); i++) {
            ItemStack stack = tombstone.getItems().getStackInSlot(i);
            if (stack.getItem() != com.github.tartaricacid.touhoulittlemaid.init.InitItems.FILM.get()
                    || stack.get(InitDataComponent.MAID_INFO) == null) {
                continue;
            }
            EntityMaid maid = new EntityMaid(level);
            maid.readAdditionalSaveData(stack.get(InitDataComponent.MAID_INFO)
                    .copyTag());
            // Shrinking before restoreMaidItems keeps the consumed film from being copied back to
            // the player when its count was 1.
            stack.shrink(1);

            restoreMaidItems(tombstone, player);
            // An empty tombstone name falls back to the maid entity type's description text.
            if (name.isEmpty()) {
                name = InitEntities.MAID.get().getDescription().getString();
            }
            maid.setCustomName(Component.literal(name));
            maid.tame(player);
            // Spawned one block above the tombstone rather than beside the player.
            maid.setPos(tombstone.getX(), tombstone.getY() + 1, tombstone.getZ());
            level.addFreshEntity(maid);
            tombstone.discard();

            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.maid_revived", name));
            return true;
        }

        // No film present: spawn a fresh maid and give the tombstone's items to the player.
        EntityMaid maid = InitEntities.MAID.get().create(level);
        // A null create returns false, which hands the UUID to the film strategy.
        if (maid == null) return false;
        if (name.isEmpty()) {
            name = InitEntities.MAID.get().getDescription().getString();
        }
        maid.setCustomName(Component.literal(name));
        restoreMaidItems(tombstone, player);
        maid.tame(player);
        // Yaw and pitch are both 0 here.
        maid.moveTo(tombstone.getX(), tombstone.getY() + 1, tombstone.getZ(), 0, 0);
        level.addFreshEntity(maid);
        tombstone.discard();
        player.sendSystemMessage(Component.translatable(
                "message.tlm_maid_manager.maid_revived", name));
        return true;
    }

    /**
     * Finds a tombstone entity by display name. First consults {@link MaidWorldData} index
     * ({@link MaidWorldData#getPlayerMaidTombstones}) and resolves its UUID in the level where
     * it's located (which may be the origin dimension, not the current player's). Falls back to
     * scanning loaded levels when the index yields no match.
     */
    @Nullable
    private static EntityTombstone findTombstoneByName(ServerPlayer player, String maidName) {
        // Lookup via index (cross-dimension).
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        if (worldData != null) {
            List<com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo> tombstones =
                    worldData.getPlayerMaidTombstones(player);
            if (tombstones != null) {
                for (com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo tomb : tombstones) {
                    // Index entries without a chunk position cannot be located and are skipped.
                    if (tomb.getChunkPos() == null) continue;
                    if (!maidName.equals(tomb.getName().getString())) continue;
                    EntityTombstone found = findTombstoneByLoc(
                            player, tomb.getDimension(), tomb.getChunkPos(), tomb.getEntityId());
                    // An entry whose entity cannot be resolved does not end the search; the next
                    // entry with the same name is tried.
                    if (found != null) return found;
                }
            }
        }

        // Fallback: levels already loaded.
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            for (EntityTombstone tombstone :
                    level.getEntitiesOfClass(
                            EntityTombstone.class,
                            WORLD_BOX)) {
                if (!tombstone.getMaidName().getString().equals(maidName)) continue;
                UUID ownerId = tombstone.getOwnerId();
                // Unlike the index pass, this scan checks ownership itself: a tombstone with no
                // owner or another owner is skipped even when the names match.
                if (ownerId == null || !ownerId.equals(player.getUUID())) continue;
                return tombstone;
            }
        }
        return null;
    }

    @Nullable
    private static EntityTombstone findTombstoneByUuid(ServerPlayer player, UUID tombstoneUuid) {
        // Indexed tombstones first: resolve the cached (dimension, chunk, entityId) across all
        // loaded levels.
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        if (worldData != null) {
            List<com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo> tombstones =
                    worldData.getPlayerMaidTombstones(player);
            if (tombstones != null) {
                for (com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo tomb : tombstones) {
                    if (tomb.getChunkPos() == null) continue;
                    // Same two-pass lookup as findTombstoneByName, but matching the indexed entity
                    // ID instead of the name.
                    if (!tomb.getEntityId().equals(tombstoneUuid)) continue;
                    EntityTombstone found = findTombstoneByLoc(
                            player, tomb.getDimension(), tomb.getChunkPos(), tomb.getEntityId());
                    if (found != null) return found;
                }
            }
        }

        // The predicate compares from the player's UUID, so a tombstone whose owner ID is null
        // simply fails the match.
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            List<EntityTombstone> tombstones =
                    level.getEntitiesOfClass(
                            EntityTombstone.class,
                            WORLD_BOX,
                            entity -> entity.getUUID().equals(tombstoneUuid)
                                    && player.getUUID().equals(entity.getOwnerId()));
            if (!tombstones.isEmpty()) {
                // Only the first match in the first level that has one is returned.
                return tombstones.getFirst();
            }
        }
        return null;
    }

    /**
     * Resolve a tombstone entity by dimension/position/UUID. Used for indexed tombstone resolution.
     */
    @Nullable
    private static EntityTombstone findTombstoneByLoc(ServerPlayer player,
                                                      String dimension,
                                                      net.minecraft.core.BlockPos pos,
                                                      UUID tombUuid) {
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            // The stored dimension is compared with the level key's "namespace:path" string.
            if (!level.dimension().location().toString().equals(dimension)) continue;
            // Load the chunk so the tombstone entity can be found.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            // The shift turns block coordinates into chunk coordinates: x = 40 gives chunk 2, and
            // x = -17 gives chunk -2.
            List<EntityTombstone> list =
                    level.getEntitiesOfClass(
                            EntityTombstone.class,
                            new AABB(pos).inflate(4));
            for (EntityTombstone t : list) {
                if (t.getUUID().equals(tombUuid)) return t;
            }
            // Once the dimension matches, no other level is checked, even if nothing was found
            // here.
            return null;
        }
        return null;
    }

    // ========== Strategy 3: film ==========

    private static boolean reviveFromFilm(ServerPlayer player, UUID filmUuid) {
        // Here the UUID is read as a film fingerprint, which ItemMaidManager.filmUuid derives from
        // each film's copied tag.
        for (ItemStack stack : ItemMaidManager.allFilmsInInventory(player)) {
            net.minecraft.world.item.component.CustomData data =
                    stack.get(InitDataComponent.MAID_INFO);
            if (data == null) continue;
            net.minecraft.nbt.CompoundTag tag = data.copyTag();
            UUID fingerprint = ItemMaidManager.filmUuid(tag);
            if (!fingerprint.equals(filmUuid)) continue;

            ServerLevel level = player.serverLevel();
            EntityMaid maid = new EntityMaid(level);
            try {
                maid.readAdditionalSaveData(tag);
            } catch (Exception e) {
                TouhouLittleMaidManager.LOGGER.warn("Failed to revive maid from film", e);
                // A failed read ends the search with false instead of going on to later films.
                return false;
            }

            // A film without a custom name gets one from getFilmName, so the name check below
            // always has text to compare.
            if (maid.getCustomName() == null) {
                String customName = ItemMaidManager.getFilmName(tag, player);
                maid.setCustomName(Component.literal(customName));
            }

            String maidName = maid.getCustomName() != null
                    ? maid.getCustomName().getString()
                    : ItemMaidManager.getFilmName(tag, player);

            // Name reuse check.
            if (isMaidNameAlive(player, maidName)) {
                player.sendSystemMessage(Component.translatable(
                        "message.tlm_maid_manager.maid_alive_elsewhere", maidName));
                return false;
            }

            maid.tame(player);
            maid.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
            level.addFreshEntity(maid);

            // Write-back: if we have a tablet, also write a fresh record so the
            // revived maid can be paired again.
            ItemStack tablet = ItemMaidManager.getTabletInHand(player);
            if (!tablet.isEmpty()) {
                // Only the tablet in hand is written to; without a tablet the maid is revived but
                // has no record.
                ItemMaidManager.ensureRecordForRevive(tablet, maid);
            }

            // The film is consumed only after the maid has been added to the level.
            stack.shrink(1);
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.maid_revived",
                    maid.getDisplayName().getString()));
            return true;
        }
        return false;
    }

    // ========== Shared helpers ==========

    private static void restoreMaidItems(EntityTombstone tombstone, ServerPlayer player) {
        // The tombstone's stacks are copied and left in place; every caller discards the tombstone
        // afterwards.
        for (int i = 0; i < tombstone.getItems().getSlots(); i++) {
            ItemStack stack = tombstone.getItems().getStackInSlot(i);
            if (!stack.isEmpty()) {
                net.neoforged.neoforge.items.ItemHandlerHelper.giveItemToPlayer(player, stack.copy());
            }
        }
    }

    /** Lookup a film in inventory whose fingerprint matches the given UUID. */
    private static ItemStack findFilmByFingerprintInInventory(
            ServerPlayer player, UUID fingerprint) {
        // The nil UUID counts as "no fingerprint", so it never matches a film.
        if (fingerprint == null || fingerprint.equals(net.minecraft.Util.NIL_UUID)) {
            return ItemStack.EMPTY;
        }
        for (ItemStack stack : ItemMaidManager.allFilmsInInventory(player)) {
            net.minecraft.world.item.component.CustomData data =
                    stack.get(InitDataComponent.MAID_INFO);
            if (data == null) continue;
            if (fingerprint.equals(ItemMaidManager.filmUuid(data.copyTag()))) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack findFilmInTombstone(EntityTombstone tombstone) {
        for (int i = 0; i < tombstone.getItems().getSlots(); i++) {
            ItemStack stack = tombstone.getItems().getStackInSlot(i);
            // Same filter as the loop in reviveFromTombstone: a film item that carries MAID_INFO
            // data.
            if (stack.getItem() == com.github.tartaricacid.touhoulittlemaid.init.InitItems.FILM.get()
                    && stack.get(InitDataComponent.MAID_INFO) != null) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Check whether any maid with the given UUID is alive in the owner's world data. */
    private static boolean isMaidUuidAliveInWorldData(ServerPlayer player, UUID maidUuid) {
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        if (worldData == null) return false;
        List<com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo> infos =
                worldData.getPlayerMaidInfos(player);
        if (infos == null) return false;
        for (com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo info : infos) {
            // A maid counts as alive here if her entity ID appears in the owner's MaidWorldData
            // info list, loaded or not.
            if (info.getEntityId().equals(maidUuid)) return true;
        }
        return false;
    }

    /** Check whether a maid with the given name is alive (loaded or in world data) for the given owner. */
    private static boolean isMaidNameAlive(ServerPlayer player, String maidName) {
        for (ServerLevel l : player.serverLevel().getServer().getAllLevels()) {
            // A match needs all three: owned by this player, alive, and a display name equal to
            // the given name.
            List<? extends EntityMaid> maids = l.getEntities(EntityMaid.TYPE,
                    m -> m.isOwnedBy(player)
                            && m.isAlive()
                            && m.getDisplayName().getString().equals(maidName));
            if (!maids.isEmpty()) {
                return true;
            }
        }
        // Also check world data for any recorded info with matching name.
        MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
        if (worldData == null) return false;
        List<com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo> infos =
                worldData.getPlayerMaidInfos(player);
        if (infos == null) return false;
        for (com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo info : infos) {
            // Also catches maids that are not loaded, by comparing the names stored in the owner's
            // world data.
            if (maidName.equals(info.getName().getString())) {
                return true;
            }
        }
        return false;
    }
}
