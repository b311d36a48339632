/*
 * Answers a client's request for the contents of one maid's inventory by sending back a
 * BackpackContentPacket. The maid is looked up in three steps: nearby entities through MaidIndex,
 * then a copy rebuilt from the held tablet, then a chunk load at a stored position. Armor, hand,
 * main, bauble and curios slots are copied into lists, and the player's ender chest is appended to
 * the main list when the backpack is the ender chest type. A per-player snapshot cache drops the
 * reply when the same maid was last sent and every value still matches. Logging in clears that
 * player's cache entries.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.CuriosBackpackCompat;
import com.bradazo.tlmmaidmanager.util.MaidIndex;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * C→S: 媒体管理器 GUI 查询指定女仆的背包内容。
 */
@SuppressWarnings({"deprecation","null"})
public record OpenMaidBackpackPacket(UUID maidUuid) implements CustomPacketPayload {

    // Payload id under the tlm_maid_manager namespace that identifies this packet type on the
    // wire.
    public static final Type<OpenMaidBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_maid_backpack"));

    // Only the maid UUID is encoded, and decoding rebuilds the record through its canonical
    // constructor.
    public static final StreamCodec<ByteBuf, OpenMaidBackpackPacket> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, OpenMaidBackpackPacket::maidUuid, OpenMaidBackpackPacket::new);

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ───────────────── 物品槽辅助方法 ─────────────────

    /**
     * 复制处理器中至多 {@code maxSlots} 个槽位的物品，返回 {@link ItemStack} 副本列表。
     */
    private static List<ItemStack> collect(IItemHandler handler) {
        // A null handler counts as zero slots, so the result is an empty list.
        return collect(handler, handler != null ? handler.getSlots() : 0);
    }

    private static List<ItemStack> collect(IItemHandler handler, int maxSlots) {
        List<ItemStack> out = new ArrayList<>();
        if (handler != null) {
            // The limit is clamped at both ends: with 42 handler slots and maxSlots 30 this copies
            // 30, with maxSlots 99 it copies 42, and with maxSlots -1 it copies none.
            int slots = Math.min(handler.getSlots(), Math.max(0, maxSlots));
            for (int i = 0; i < slots; i++) {
                // Copies are taken so the cached snapshot and the outgoing packet hold stacks that
                // later changes to the maid's inventory cannot alter, which the change check
                // relies on.
                out.add(handler.getStackInSlot(i).copy());
            }
        }
        return out;
    }

    // ───────────────── Snapshot 缓存：内容未变时跳过重发 ─────────────────

    private static final Map<UUID, Map<UUID, BackpackSnapshot>> SNAPSHOT_CACHE = new ConcurrentHashMap<>();
    // For each player, the maid whose contents were stored last; a snapshot only suppresses a
    // reply for that same maid, so viewing A, then B, then A again resends A.
    private static final Map<UUID, UUID> LAST_SENT_MAID = new ConcurrentHashMap<>();
    // Limit on distinct players in SNAPSHOT_CACHE; a new player arriving at this size wipes the
    // whole cache.
    private static final int MAX_CACHED_PLAYERS = 64;

    // Values from the last reply sent for one player and maid pair, compared field by field
    // against a fresh read.
    private record BackpackSnapshot(String type, int favLevel,
                            List<ItemStack> armor, List<ItemStack> hand,
                            List<ItemStack> mainInv, List<ItemStack> bauble, List<ItemStack> curios) {
        boolean matches(String type, int favLevel, List<ItemStack> armor, List<ItemStack> hand,
                        List<ItemStack> mainInv, List<ItemStack> bauble, List<ItemStack> curios) {
            // Backpack type, favorability level and all five lists must match; any single
            // difference lets the packet go out.
            return this.type.equals(type)
                    && this.favLevel == favLevel
                    && stackListsEqual(this.armor, armor)
                    && stackListsEqual(this.hand, hand)
                    && stackListsEqual(this.mainInv, mainInv)
                    && stackListsEqual(this.bauble, bauble)
                    && stackListsEqual(this.curios, curios);
        }
    }

    // Lists are compared position by position with ItemStack.matches (item, count and components),
    // so a reordered list or a length change counts as a change.
    private static boolean stackListsEqual(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.matches(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    private static boolean isSnapshotUnchanged(ServerPlayer player, UUID maidUuid, String type, int favLevel,
                                               List<ItemStack> armor, List<ItemStack> hand,
                                               List<ItemStack> mainInv, List<ItemStack> bauble, List<ItemStack> curios) {
        // Objects.equals also covers a player with no entry yet: the null differs from the
        // requested UUID, so the reply is sent.
        if (!Objects.equals(LAST_SENT_MAID.get(player.getUUID()), maidUuid)) return false;
        Map<UUID, BackpackSnapshot> byMaid = SNAPSHOT_CACHE.get(player.getUUID());
        if (byMaid == null) return false;
        BackpackSnapshot snap = byMaid.get(maidUuid);
        return snap != null && snap.matches(type, favLevel, armor, hand, mainInv, bauble, curios);
    }

    private static void storeSnapshot(ServerPlayer player, UUID maidUuid, String type, int favLevel,
                                      List<ItemStack> armor, List<ItemStack> hand,
                                      List<ItemStack> mainInv, List<ItemStack> bauble, List<ItemStack> curios) {
        // Example: with 64 players cached, a 65th player's request clears every entry before its
        // own entry is added; a player already present never triggers the clear.
        if (SNAPSHOT_CACHE.size() >= MAX_CACHED_PLAYERS && !SNAPSHOT_CACHE.containsKey(player.getUUID())) {
            SNAPSHOT_CACHE.clear();
        }
        // The lists are wrapped in new ArrayLists so that later appends to the caller's lists
        // leave the stored snapshot unchanged.
        SNAPSHOT_CACHE.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>())
                .put(maidUuid, new BackpackSnapshot(type, favLevel,
                        new ArrayList<>(armor), new ArrayList<>(hand),
                        new ArrayList<>(mainInv), new ArrayList<>(bauble), new ArrayList<>(curios)));
        // Marks this maid as the last one sent, which isSnapshotUnchanged checks first.
        LAST_SENT_MAID.put(player.getUUID(), maidUuid);
    }

    // Removes the player's snapshots and last-sent maid, so the first request after logging in
    // always gets a reply.
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            SNAPSHOT_CACHE.remove(sp.getUUID());
            LAST_SENT_MAID.remove(sp.getUUID());
        }
    }

    // ───────────────── 核心处理 ─────────────────

    public static void handle(OpenMaidBackpackPacket msg, IPayloadContext ctx) {
        // Packets that did not arrive on the server side are ignored.
        if (!ctx.flow().isServerbound()) return;
        // The work runs on the main server thread through enqueueWork, wrapped by runSafely under
        // the label open_maid_backpack.
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("open_maid_backpack", () -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;

            // The request is ignored unless the player holds the tablet.
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // Only a live maid owned by this player is taken as found; otherwise the two fallbacks
            // below are tried in turn.
            EntityMaid maid = findMaid(player, msg.maidUuid());
            if (maid == null || !maid.isOwnedBy(player) || !maid.isAlive()) {
                // 从手中媒体管理器保存的数据还原女仆快照
                maid = ItemMaidManager.deserializeMaidFromTablet(player, msg.maidUuid());
                if (maid == null || !maid.isOwnedBy(player)) {
                    // 最后兜底：从记录或 MaidWorldData 读取坐标，加载区块后查找女仆
                    maid = loadMaidFromUnloadedChunk(player, msg.maidUuid());
                    // If no step yields a maid owned by the player, nothing is sent.
                    if (maid == null || !maid.isOwnedBy(player)) return;
                }
            }

            // ── 预取物品快照 ──
            List<ItemStack> armor = collect(maid.getArmorInvWrapper());
            List<ItemStack> hand = collect(maid.getHandsInvWrapper());
            // The main inventory is cut at the backpack's available maximum container index, so
            // slots beyond the current backpack are not sent.
            List<ItemStack> mainInv = collect(maid.getMaidInv(), maid.getMaidBackpackType().getAvailableMaxContainerIndex());
            List<ItemStack> bauble = collect(maid.getMaidBauble());

            // Curios items come from the compatibility helper and are compared and sent like the
            // other lists.
            List<ItemStack> curios = CuriosBackpackCompat.collectCurios(maid);

            // The full namespaced id is kept here, because the ender chest test below compares
            // against the full string.
            String type = maid.getMaidBackpackType().getId().toString();
            int favLevel = maid.getFavorabilityManager().getLevel();
            // 末影箱背包：附加玩家末影箱内容
            if ("touhou_little_maid:ender_chest_backpack".equals(type)) {
                // Ender chest stacks go after the maid's main slots in the same list, so changes
                // to the ender chest also count as a change.
                PlayerEnderChestContainer enderChest = player.getEnderChestInventory();
                for (int i = 0; i < enderChest.getContainerSize(); i++) mainInv.add(enderChest.getItem(i).copy());
            }

            // ── 变更检测：内容未变时不重复发包（减少网络带宽开销）──
            if (isSnapshotUnchanged(player, msg.maidUuid(), type, favLevel, armor, hand, mainInv, bauble, curios))
                return;
            // The snapshot is stored before sending, so an identical request that follows is
            // skipped.
            storeSnapshot(player, msg.maidUuid(), type, favLevel, armor, hand, mainInv, bauble, curios);

            // The reply carries the requested UUID rather than the maid's own, together with every
            // collected list.
            PacketDistributor.sendToPlayer(player,
                    new BackpackContentPacket(msg.maidUuid(), type, favLevel, armor, hand, mainInv, bauble, curios));
        }));
    }

    /**
     * 尝试通过手动记录或 MaidWorldData 获取女仆的坐标，
     * 在服务端加载该区块后从实体列表中捕获目标女仆。
     */
    private static @Nullable EntityMaid loadMaidFromUnloadedChunk(ServerPlayer player, UUID uuid) {
        // 第一步：尝试从媒体管理器记录拿到坐标
        String dim = null;
        // Position and dimension come first from the tablet's records, then from MaidWorldData if
        // no record gives them.
        BlockPos pos = null;

        var tabletStack = ItemMaidManager.getTabletInHand(player);
        if (!tabletStack.isEmpty()) {
            for (ItemMaidManager.MaidRecord r : ItemMaidManager.getRecords(tabletStack)) {
                // Records with an empty dimension string are skipped, because the dimension could
                // not be resolved later.
                if (r.uuid().equals(uuid) && !r.dimension().isEmpty()) {
                    dim = r.dimension();
                    pos = new BlockPos(r.posX(), r.posY(), r.posZ());
                    break;
                }
            }
        }

        // 第二步：回退到 MaidWorldData
        if (pos == null) {
            // MaidWorldData is read from the player's current level, and the first entry whose id
            // and position match is used.
            MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
            if (worldData != null) {
                List<MaidInfo> infos = worldData.getPlayerMaidInfos(player);
                if (infos != null) {
                    for (MaidInfo info : infos) {
                        if (info.getEntityId().equals(uuid) && info.getChunkPos() != null) {
                            dim = info.getDimension();
                            pos = info.getChunkPos();
                            break;
                        }
                    }
                }
            }
        }

        // Both values are needed: the position picks the chunk and the dimension picks the level.
        if (pos == null || dim == null) return null;

        // 第三步：在服务端加载该区块
        net.minecraft.server.level.ServerLevel level = resolveLevel(player, dim);
        // A dimension string that matches no loaded level ends the search.
        if (level == null) return null;

        // 通过 getChunk 触发区块生成/加载（如果区块未加载）
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);

        // Chunk coordinates were block coordinates shifted right by four, which rounds down: block
        // x -35 gives chunk -3, block x 40 gives chunk 2. Only living, not-removed maids with the
        // UUID are accepted.
        List<? extends EntityMaid> maids = level.getEntities(
                EntityMaid.TYPE,
                m -> m.getUUID().equals(uuid) && m.isAlive() && !m.isRemoved()
        );
        // If several maids match, the first one in the list is returned.
        return maids.isEmpty() ? null : maids.getFirst();
    }

    /** 将维度字符串转为 ServerLevel，查找玩家所在服务器的所有维度。 */
    private static net.minecraft.server.level.ServerLevel resolveLevel(ServerPlayer player, String dimension) {
        // Each server level's id, such as minecraft:the_nether, is compared as a string with the
        // stored dimension.
        for (net.minecraft.server.level.ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    private static EntityMaid findMaid(ServerPlayer player, UUID uuid) {
        // The three-argument form of MaidIndex.findMaidByUuid is called here with false as the
        // last argument.
        return MaidIndex.findMaidByUuid(player, uuid, false);
    }
}
