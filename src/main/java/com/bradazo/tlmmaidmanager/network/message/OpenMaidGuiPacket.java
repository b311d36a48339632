/*
 * Opens a maid's backpack menu for a player holding the tablet, even when the maid is far away.
 * The maid is looked up first through MaidIndex, then by loading the chunk at its recorded
 * position; failing both, a copy rebuilt from tablet data is registered against a matching stored
 * smart slab. Before the menu opens, the player is sent a RemoteMaidDataPacket holding the maid's
 * full NBT and an id. For known backpack types the menu is built from the Touhou Little Maid
 * container classes with the entity id in its extra data, and each container re-checks owner, life
 * and sleep through remoteStillValid.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.ServerPacketUtil;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * C→S 数据包：玩家持有媒体管理器时发送，请求打开指定女仆的背包 GUI。
 */
@SuppressWarnings({"deprecation", "null"})
public record OpenMaidGuiPacket(UUID maidUuid) implements CustomPacketPayload {

    // Payload id under the tlm_maid_manager namespace that identifies this packet type on the
    // wire.
    public static final Type<OpenMaidGuiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "open_maid_gui"));

    // Only the maid UUID travels in this packet.
    public static final StreamCodec<ByteBuf, OpenMaidGuiPacket> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, OpenMaidGuiPacket::maidUuid, OpenMaidGuiPacket::new);

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenMaidGuiPacket msg, IPayloadContext ctx) {
        // Packets that did not arrive on the server side are ignored.
        if (!ctx.flow().isServerbound()) return;
        ctx.enqueueWork(() -> ServerPacketUtil.runSafely("open_maid_gui", () -> {
            // The pattern match also stops at a null player, before any lookup is made.
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // 安全检查：必须手持媒体管理器
            if (!ItemMaidManager.hasTabletInHand(player)) return;

            // 在服务端维度实体中定位目标女仆
            EntityMaid maid = MaidIndex.findMaidByUuid(player, msg.maidUuid());
            // 未找到或不属于该玩家时，尝试加载所在区块查找
            if (maid == null || !maid.isOwnedBy(player)) {
                // The chunk-load fallback replaces the lookup result, so a maid found here must
                // still pass the owner check below.
                maid = loadMaidFromUnloadedChunk(player, msg.maidUuid());
            }
            // 退回方案：从媒体管理器数据还原女仆快照，并通过玩家存储的 slab 打开
            if (maid == null) {
                // Reached only when no entity was found at all. A live maid owned by someone else
                // never reaches this path, and the owner check below rejects it.
                EntityMaid shadowFromStorage = ItemMaidManager.deserializeMaidFromTablet(player, msg.maidUuid());
                // The rebuilt copy must be owned by the requesting player, or the code falls
                // through and returns at the owner check.
                if (shadowFromStorage != null && shadowFromStorage.isOwnedBy(player)) {
                    // 注册分身到存储女仆容器注册表
                    ItemStack slab = findSlabByMaidUuid(player, msg.maidUuid());
                    // Without a matching stored slab the shadow is dropped, and the owner check
                    // below then returns because maid is still null.
                    if (!slab.isEmpty()) {
                        // The registry returns the int id that is sent as this maid's id in the
                        // data packet in place of a real entity id.
                        int shadowId = StoredMaidContainerRegistry.register(
                                shadowFromStorage, slab, player.serverLevel(), player.getUUID());
                        // The tag holds the copy's saved data with its UUID written under the UUID
                        // key.
                        CompoundTag snapTag = new CompoundTag();
                        shadowFromStorage.saveWithoutId(snapTag);
                        snapTag.putUUID("UUID", shadowFromStorage.getUUID());
                        PacketDistributor.sendToPlayer(player,
                                new RemoteMaidDataPacket(shadowFromStorage.getUUID(), shadowId, snapTag));

                        // 使用分身打开背包 GUI
                        openRemoteMaidGui(player, shadowFromStorage);
                        // Returning here keeps the live-maid path below from running for the copy.
                        return;
                    }
                }
            }
            // A missing maid, or one owned by someone else, gets no menu and no data packet.
            if (maid == null || !maid.isOwnedBy(player)) return;
            if (!maid.isAlive()) return;
            // Sleeping maids are refused here, the same rule that remoteStillValid applies while
            // the menu stays open.
            if (maid.isSleeping()) return;

            // 发送完整 NBT 快照给客户端
            CompoundTag nbt = new CompoundTag();
            maid.saveWithoutId(nbt);
            // The NBT packet is sent with the real entity id before the menu opens.
            PacketDistributor.sendToPlayer(player,
                    new RemoteMaidDataPacket(maid.getUUID(), maid.getId(), nbt));

            // 打开背包 GUI
            openRemoteMaidGui(player, maid);
        }));
    }

    /**
     * 在玩家存储的 slab 中查找 uuid 对应女仆的 {@link ItemStack}，找不到时返回 EMPTY。
     */
    private static ItemStack findSlabByMaidUuid(ServerPlayer player, UUID maidUuid) {
        // Only slabs from the player's storage data are searched.
        List<ItemStack> slabs = com.bradazo.tlmmaidmanager.world.PlayerStorageData
                .getPlayerSlabs(player.serverLevel(), player.getUUID());
        for (ItemStack slab : slabs) {
            // Only filled smart slabs are considered, and a slab without maid info data is
            // skipped.
            if (slab.getItem() != com.github.tartaricacid.touhoulittlemaid.init.InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            net.minecraft.world.item.component.CustomData data = slab.get(
                    com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            // Returns the first slab whose stored UUID equals the requested one.
            if (tag.hasUUID("UUID") && tag.getUUID("UUID").equals(maidUuid)) return slab;
        }
        return ItemStack.EMPTY;
    }

    /**
     * 尝试通过手动记录或 MaidWorldData 获取女仆的坐标，
     * 在服务端加载该区块后从实体列表中捕获目标女仆。
     */
    private static @Nullable EntityMaid loadMaidFromUnloadedChunk(ServerPlayer player, UUID uuid) {
        // 第一步：尝试从媒体管理器记录拿到坐标
        String dim = null;
        // Works the same way as the helper in OpenMaidBackpackPacket: tablet records first, then
        // MaidWorldData.
        BlockPos pos = null;

        var tabletStack = ItemMaidManager.getTabletInHand(player);
        if (!tabletStack.isEmpty()) {
            for (ItemMaidManager.MaidRecord r : ItemMaidManager.getRecords(tabletStack)) {
                // Records with an empty dimension string are skipped.
                if (r.uuid().equals(uuid) && !r.dimension().isEmpty()) {
                    dim = r.dimension();
                    pos = new BlockPos(r.posX(), r.posY(), r.posZ());
                    break;
                }
            }
        }

        // 第二步：回退到 MaidWorldData
        if (pos == null) {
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

        // Both dimension and position are needed before any chunk is loaded.
        if (pos == null || dim == null) return null;

        // 第三步：在服务端加载该区块
        net.minecraft.server.level.ServerLevel level = resolveLevel(player, dim);
        if (level == null) return null;

        // 通过 getChunk 触发区块生成/加载（如果区块未加载）
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);

        // The chunk at the position shifted right by four is loaded first; block z -1 gives chunk
        // -1. The first living, not-removed match is returned.
        List<? extends EntityMaid> maids = level.getEntities(
                EntityMaid.TYPE,
                m -> m.getUUID().equals(uuid) && m.isAlive() && !m.isRemoved()
        );
        return maids.isEmpty() ? null : maids.getFirst();
    }

    /** 将维度字符串转为 ServerLevel，查找玩家所在服务器的所有维度。 */
    private static net.minecraft.server.level.ServerLevel resolveLevel(ServerPlayer player, String dimension) {
        for (net.minecraft.server.level.ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            // Matches the dimension's full id string, such as minecraft:overworld.
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    /**
     * 为远程女仆打开背包 GUI。
     * <p>
     * 未知背包类型交给女仆自身的 {@code openMaidGui}；已知类型通过 MenuProvider 打开，
     * 并在 extraDataWriter 中写入女仆 entity ID。
     */
    private static void openRemoteMaidGui(ServerPlayer player, EntityMaid targetMaid) {
        // Backpack types outside the known list open through the maid's own openMaidGui.
        if (!isKnownBackpackType(targetMaid)) {
            targetMaid.openMaidGui(player);
            return;
        }
        // The entity id is captured here and written as the single int in the menu's extra data.
        final int entityId = targetMaid.getId();
        net.minecraft.world.MenuProvider provider = new net.minecraft.world.MenuProvider() {
            @Override
            public net.minecraft.network.chat.Component getDisplayName() {
                return targetMaid.getDisplayName();
            }

            @Override
            @Nullable
            public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
                    int containerId, net.minecraft.world.entity.player.Inventory playerInv, net.minecraft.world.entity.player.Player p) {
                // createRemoteContainer returns null only for unknown types, which the check above
                // already excludes because both switches list the same eight names.
                return createRemoteContainer(containerId, playerInv, targetMaid);
            }
        };
        player.openMenu(provider, buf -> buf.writeInt(entityId));
    }

    /** 检查 maid 是否拥有 TLM 已知的背包类型。 */
    private static boolean isKnownBackpackType(EntityMaid maid) {
        // Only the path of the id is compared, so touhou_little_maid:big_backpack matches
        // big_backpack no matter the namespace.
        String type = maid.getMaidBackpackType().getId().getPath();
        return switch (type) {
            case "small_backpack", "middle_backpack", "big_backpack", "empty",
                    "ender_chest_backpack", "furnace_backpack", "crafting_table_backpack",
                    "tank" -> true;
            default -> false;
        };
    }

    /**
     * 根据 maid 的背包类型创建对应的 Container 实例。
     * <p>
     * 通过匿名子类覆写 {@code stillValid(Player)}，检查主人、存活与睡眠状态。
     */
    @Nullable
    private static net.minecraft.world.inventory.AbstractContainerMenu createRemoteContainer(
            int windowId, net.minecraft.world.entity.player.Inventory playerInv, EntityMaid maid) {
        // Each container is built with the maid's entity id and the backpack id path, read once
        // here.
        final int entityId = maid.getId();
        final String type = maid.getMaidBackpackType().getId().getPath();

        // Every case subclasses the matching container and overrides only stillValid, so the menu
        // checks owner, life and sleep on every call.
        return switch (type) {
            case "small_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.SmallBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "middle_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.MiddleBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "big_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.BigBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "empty" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EmptyBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "ender_chest_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EnderChestBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "furnace_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.FurnaceBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "crafting_table_backpack" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.CraftingTableBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            case "tank" -> new com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.TankBackpackContainer(
                    windowId, playerInv, entityId) {
                @Override
                public boolean stillValid(net.minecraft.world.entity.player.Player p) {
                    return remoteStillValid(getMaid(), p);
                }
            };
            // Unlisted types yield no menu.
            default -> null;
        };
    }

    // Returns false when the container has no maid, the player no longer owns it, or it has died
    // or fallen asleep; vanilla closes an open menu once stillValid fails.
    private static boolean remoteStillValid(EntityMaid maid, net.minecraft.world.entity.player.Player player) {
        if (maid == null) return false;
        if (!maid.isOwnedBy(player)) return false;
        if (!maid.isAlive() || maid.isSleeping()) return false;
        return true;
    }
}
