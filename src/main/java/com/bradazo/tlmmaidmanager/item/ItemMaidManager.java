/*
 * Implements the maid tablet item, which binds to its first user and keeps a list of maid records
 * in a data component on its own stack. It then turns those records, the live world, the owner's
 * slab storage and the films the owner carries into rows for the client list. Right-clicking a
 * maid toggles her record, and right-clicking a work block opens that block's UI. Using the item
 * in the air opens the storage menu when sneaking, or refreshes the records and opens the tablet
 * screen. refresh is the central step: it returns updated records to write back onto the stack and
 * display rows to send to the client. The storage helpers move maids between live entities and
 * smart slabs kept in per-player storage data, rebuilding detached entities from slab NBT whenever
 * stats are read or edits are made.
 */
package com.bradazo.tlmmaidmanager.item;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.entity.info.ServerCustomPackLoader;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.item.ItemSmartSlab;
import com.github.tartaricacid.touhoulittlemaid.util.ParseI18n;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.event.MaidAutoRecoverHandler;
import com.bradazo.tlmmaidmanager.event.MaidProjectorHandler;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.inventory.TabletStorageContainer;
import com.bradazo.tlmmaidmanager.network.MaidListSync;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenWorkBlockUiPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.bradazo.tlmmaidmanager.util.MaidSpellCompat;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All record, owner and augment state lives in components on each stack, so the item class keeps
 * no per-tablet fields; it stacks to 1 and is fire resistant.
 */
public class ItemMaidManager extends Item {

    public static final int HARD_MAX_RECORDS = 256;
    /** 刷新时追加的未加载女仆 / 墓碑显示上限。 */
    private static final int MAX_UNLOADED_SHOWN = 500;

    public ItemMaidManager() {
        super(new Properties().stacksTo(1).fireResistant());
    }

    /** 平板无敌 — 爆炸、火烧、岩浆等一切攻击均免疫 */
    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        return false;
    }

    /**
     * 右键女仆：切换档案（存在则按配置移除，不存在则添加）。
     * 他人的平板无法使用。未绑定则首次使用自动绑定。
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Other entities, and maids owned by someone else, fall through with PASS so normal
        // interaction still happens.
        if (!(target instanceof EntityMaid maid)) return InteractionResult.PASS;
        if (!maid.isOwnedBy(player)) return InteractionResult.PASS;

        // The client reports success without touching the stack, so the record list is only edited
        // on the server side.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;

        /* 无主平板 — 首次右键女仆自动绑定 */
        if (!ensureTabletOwner(player, stack)) {
            // A tablet bound to another player stays unchanged, but the click is still consumed.
            return InteractionResult.SUCCESS;
        }

        // getRecords hands back a mutable copy, so the add or remove below only takes effect once
        // the list is written back with stack.set.
        List<MaidRecord> records = getRecords(stack);
        UUID maidUuid = maid.getUUID();

        /* 查找是否已有记录 */
        MaidRecord existing = records.stream().filter(r -> r.uuid().equals(maidUuid)).findFirst().orElse(null);

        if (existing != null) {
            /* 档案已存在 — 根据配置决定移除或仅显示 */
            if (!Config.REMOVE_RECORD_ON_RIGHT_CLICK.get()) {
                // With removal disabled by config, right-clicking a tracked maid changes nothing
                // and nothing is written back.
                return InteractionResult.SUCCESS;
            }
            records.remove(existing);
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.maid_removed",
                    maid.getDisplayName()));
        } else {
            /* 档案不存在 — 添加档案 */
            if (records.size() >= Config.MAX_RECORDS.get()) {
                // The limit comes from config; for example, with a limit of 20 and 20 records, the
                // 21st maid is refused and the stack is left as it was.
                player.sendSystemMessage(Component.translatable(
                        "message.tlm_maid_manager.record_limit_reached",
                        Config.MAX_RECORDS.get()));
                return InteractionResult.SUCCESS;
            }
            // The new record is a snapshot of the maid at this moment: her UUID, fingerprint,
            // display name, health, task, dimension and block position.
            records.add(MaidRecord.fromEntity(maid));
            player.sendSystemMessage(Component.translatable(
                    "message.tlm_maid_manager.maid_added",
                    maid.getDisplayName()));
        }

        // Both the add path and the remove path reach this point, and the whole list replaces the
        // component value.
        stack.set(InitDataComponent.MAID_RECORDS, records);
        return InteractionResult.SUCCESS;
    }

    /* ══════════════════════════════════════════════════════════════════
       右键方法入口 — 只管分发，不写业务逻辑
       ══════════════════════════════════════════════════════════════════ */

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        /* 右键工作方块 → 打开 UI */
        if (level.getBlockState(pos).is(InitBlocks.WORK_BLOCK.get())) {
            // Only the server opens the UI, and only for a ServerPlayer; the client still returns
            // SUCCESS, so the click is consumed on both sides.
            if (!level.isClientSide && context.getPlayer() instanceof ServerPlayer sp) {
                openWorkBlockUi(sp, context.getItemInHand(), pos);
            }
            return InteractionResult.SUCCESS;
        }
        // Any other block gets the default item behaviour.
        return super.useOn(context);
    }

    /** 打开工作方块 UI，携带命名状态 */
    public static void openWorkBlockUi(ServerPlayer serverPlayer, ItemStack tablet, BlockPos pos) {
        // A tablet owned by someone else aborts silently, while an unbound tablet is first bound
        // to this player.
        if (!ensureTabletOwner(serverPlayer, tablet)) return;
        // The block counts as named when SableCompat finds a work block at this position for the
        // player; that flag and the coordinates travel in the packet.
        boolean named = SableCompat.findWorkBlockByPos((ServerLevel) serverPlayer.level(), pos, serverPlayer) != null;
        PacketDistributor.sendToPlayer(serverPlayer, new OpenWorkBlockUiPacket(named, pos.getX(), pos.getY(), pos.getZ()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // 不是主人时无法打开
            if (!ensureTabletOwner(player, stack)) {
                // The refusal message is shown only on the server path, and the result reports no
                // hand swing.
                player.sendSystemMessage(Component.translatable(
                        "message.tlm_maid_manager.tablet_not_owner"));
                return InteractionResultHolder.sidedSuccess(stack, false);
            }
            // Shift+右键 打开存储界面
            if (player.isShiftKeyDown()) {
                // Sneak-use opens the storage container menu instead of the tablet screen; the
                // container is built from the window id and the player inventory only.
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new TabletStorageContainer(id, inv),
                        Component.translatable("screen.tlm_maid_manager.storage")
                ));
                return InteractionResultHolder.sidedSuccess(stack, false);
            }
            // A plain use goes through openTabletGui, which refreshes the records before opening
            // the screen.
            openTabletGui(serverPlayer, stack);
        }
        // On the client the result is a success with a swing; the server path ends here after the
        // GUI packets have been sent.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * 打开平板 GUI 前自动刷新女仆状态。
     * 封装了：reconcile → refresh → 覆盖 tablet/sync → markFullSent → 发 open GUI 包。
     */
    public static void openTabletGui(ServerPlayer player, ItemStack tablet) {
        // An empty stack does nothing, so no packets are sent.
        if (tablet.isEmpty()) return;
        // The reconcile runs before refresh, because refresh reads MaidIndex for the owned maids.
        MaidIndex.forceReconcile(player);
        RefreshResult result = refresh(player.serverLevel(), player, getRecords(tablet));
        // When refresh returns neither records nor rows, the stored list is not overwritten.
        if (!result.records().isEmpty() || !result.maids().isEmpty()) {
            // Record equality compares field by field, so any change to name, health, task,
            // dimension or position causes a rewrite; an unchanged list leaves the stack
            // untouched.
            if (!result.records().equals(getRecords(tablet))) {
                tablet.set(InitDataComponent.MAID_RECORDS, result.records());
            }
        }
        // The list packet goes out ahead of the open packet, and markFullSent records the rows
        // just sent for MaidListSync.
        PacketDistributor.sendToPlayer(player, new SyncMaidListPacket(result.maids()));
        MaidListSync.markFullSent(player, result.maids());
        PacketDistributor.sendToPlayer(player, new OpenTabletGuiPacket());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Four fixed description lines come first, followed by the tracked count when at least one
        // record exists.
        tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.right_click_maid")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.shift_right_click")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.right_click")
                .withStyle(ChatFormatting.GRAY));
        List<MaidRecord> records = getRecords(stack);
        if (!records.isEmpty()) {
            tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.tracked", records.size())
                    .withStyle(ChatFormatting.GRAY));
        }
        // A tablet with no owner shows the unbound line; a bound tablet shows its owner.
        UUID owner = stack.get(InitDataComponent.TABLET_OWNER);
        if (owner == null) {
            tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.unbound")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            String name = stack.get(InitDataComponent.TABLET_OWNER_NAME);
            // The stored profile name is preferred; without one, the first 8 characters of the
            // owner UUID string are shown, which is its first dash-separated group.
            Component ownerName = (name != null && !name.isEmpty())
                    ? Component.literal(name) : Component.literal(owner.toString().substring(0, 8));
            tooltip.add(Component.translatable("tooltips.tlm_maid_manager.maid_manager.owner", ownerName)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /* ══════════════════════════════════════════════════════════════════
       独立辅助函数
       ══════════════════════════════════════════════════════════════════ */

    /** 返回玩家背包中所有胶囊（不只第一个） */
    public static List<ItemStack> allFilmsInInventory(Player player) {
        // Walks every slot index the inventory reports and collects the matching stacks themselves
        // rather than copies.
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == InitItems.FILM.get()) out.add(stack);
        }
        return out;
    }

    /**
     * 从胶囊 NBT 的 CustomName、model_id、MaidTask 与 MaidFavorability
     * 确定性导出一个 UUID，用于与 {@link #maidFingerprint} 比对。
     */
    public static UUID filmUuid(CompoundTag maidTag) {
        // Missing keys read as an empty string or 0; for example, an unnamed film with model m,
        // task t and favorability 0 hashes the string "|m|t|0".
        String fp = maidTag.getString("CustomName")
                + '|' + maidTag.getString("model_id")
                + '|' + maidTag.getString("MaidTask")
                + '|' + maidTag.getInt("MaidFavorability");
        // nameUUIDFromBytes gives a name-based UUID, so equal strings always produce the same
        // UUID, and this is the only link between a film and a maid.
        return UUID.nameUUIDFromBytes(fp.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 活体女仆的指纹 —— 与 filmUuid() 采用相同的拼接格式，使胶囊和在线女仆
     * 能通过同一个值互相识别。
     */
    public static UUID maidFingerprint(EntityMaid maid) {
        // The custom name is serialized to component JSON to match the CustomName string kept in
        // film NBT; an unnamed maid contributes an empty string, just as getString does for a
        // missing key.
        String customName = maid.getCustomName() != null
                ? Component.Serializer.toJson(maid.getCustomName(), maid.registryAccess())
                : "";
        // The task id string and the raw favorability integer must equal the MaidTask and
        // MaidFavorability values in the film tag for the two UUIDs to coincide.
        String fp = customName
                + '|' + maid.getModelId()
                + '|' + maid.getTask().getUid().toString()
                + '|' + maid.getFavorability();
        return UUID.nameUUIDFromBytes(fp.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 从胶囊中提取角色的显示名称。
     * 胶囊带 CustomName → 直接使用；未命名 → 用 model_id 查角色包拿默认名；
     * 都没有 → 用女仆实体的本地化名字兜底。
     */
    public static String getFilmName(CompoundTag maidTag, Player player) {
        // Delegates with the player's registry access, which is needed to parse CustomName JSON.
        return extractMaidName(maidTag, player.registryAccess());
    }

    /* ── 档案读取 ── */

    public static List<MaidRecord> getRecords(ItemStack stack) {
        // A missing component yields an empty list; either way the result is a new ArrayList that
        // callers may change freely.
        List<MaidRecord> list = stack.get(InitDataComponent.MAID_RECORDS);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** refresh 结果：records 需存回平板，maids 发给客户端显示 */
    public record RefreshResult(List<MaidRecord> records, List<SyncMaidListPacket.MaidData> maids) {}

    /* ── 静态方法 ── */

    /**
     * 根据档案和当前世界状态算出显示数据 + 更新档案。
     * <p>
     * 顺序：
     * <ol>
     *   <li>存仓女仆</li>
     *   <li>在线女仆按 UUID 匹配档案，未命中再按指纹（{@link #maidFingerprint}）匹配</li>
     *   <li>仍未匹配的档案跨维度按 UUID 查找活体</li>
     *   <li>其余档案按世界数据补全位置，或按墓碑名称标记为已死亡（名称带 ☠ 后缀）</li>
     *   <li>未被档案认领的背包胶囊</li>
     *   <li>ALL_DIMENSION_SCAN 开启时追加未加载女仆与墓碑</li>
     * </ol>
     */
  public static RefreshResult refresh(ServerLevel currentDim, Player player, List<MaidRecord> records) {
        // display collects the rows in output order, and displayUuids keeps one UUID from being
        // listed twice across the phases.
        List<SyncMaidListPacket.MaidData> display = new ArrayList<>();
        Set<UUID> displayUuids = new HashSet<>();
      /* 已显示的死亡女仆名称，用于墓碑去重 */
      Set<String> displayDeadNames = new HashSet<>();
        // matchedUuids holds record UUIDs already claimed by a live maid; updated is the new
        // record list returned for write-back.
        Set<UUID> matchedUuids = new HashSet<>();
        List<MaidRecord> updated = new ArrayList<>();

      /* 档案 UUID → 档案名称 */
      Map<UUID, String> recordNames = new HashMap<>();
      // putIfAbsent keeps the first name when two records share a UUID; for stored maids, this
      // name is preferred over the one in the slab NBT.
      for (MaidRecord r : records) recordNames.putIfAbsent(r.uuid(), r.name());

        // 1. 存仓女仆
        Set<UUID> storedUuids = new HashSet<>();
        List<SyncMaidListPacket.MaidData> storedData = new ArrayList<>();
        {
            // Stored maids are read only while a tablet is held in a hand or in Curios; otherwise
            // storedUuids stays empty and no record is treated as stored.
            ItemStack tablet = getTabletInHand(player);
            if (!tablet.isEmpty()) {
                List<ItemStack> slabs = PlayerStorageData
                        .getPlayerSlabs((ServerLevel) player.level(), player.getUUID());
                for (ItemStack slab : slabs) {
                    // Only filled slabs carry maid data, so empty slabs are skipped.
                    if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
                    CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
                    if (data == null) continue;
                    CompoundTag tag = data.copyTag();
                    // A tag without a UUID maps to the nil UUID, so several such slabs share one
                    // key.
                    UUID suid = tag.hasUUID("UUID") ? tag.getUUID("UUID") : Util.NIL_UUID;
                    storedUuids.add(suid);
                    String name = recordNames.getOrDefault(suid,
                            extractMaidName(tag, player.registryAccess()));
                    String modelId = tag.getString("model_id");
                    MaidRecord record = records.stream()
                            .filter(r -> r.uuid().equals(suid)).findFirst().orElse(null);
                    // Builds a full snapshot by loading a detached entity; the matching record, if
                    // there is one, supplies the dimension and position.
                    storedData.add(storedMaidDataFromTag(tag, currentDim, suid, name, modelId, player, record));
                }
            }
        }

        // 2. 在线女仆（经 MaidIndex 获取）
      List<EntityMaid> liveMaids = new ArrayList<>();
      Set<UUID> liveUuids = new HashSet<>();
      // Owned maids come from MaidIndex; with CROSS_DIMENSION_SCAN off, only maids in the current
      // level are kept.
      for (EntityMaid maid : MaidIndex.getOwnedMaids(player.getUUID(), currentDim)) {
            if (!Config.CROSS_DIMENSION_SCAN.get() && maid.level() != currentDim) continue;
            liveMaids.add(maid);
            liveUuids.add(maid.getUUID());
        }

      // 3. 主人背包胶囊的指纹集合
      Set<UUID> shownTombIds = new HashSet<>();
      // Fingerprints of the films the player carries, used later to flag offline records with
      // hasFilm.
      Set<UUID> filmFingerprints = new HashSet<>();
      for (ItemStack filmStack : allFilmsInInventory(player)) {
          CustomData data = filmStack.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
          if (data == null) continue;
          filmFingerprints.add(filmUuid(data.copyTag()));
      }

      // 阶段 1：为每只在线女仆匹配档案 —— UUID 优先，未命中时退回指纹匹配
      if (!records.isEmpty()) {
          // Each live maid is tried once; a maid that no record claims gets no row and no record,
          // so she is absent from the result.
          for (EntityMaid maid : liveMaids) {
              UUID liveUuid = maid.getUUID();
              // The UUID match comes first and skips an already claimed UUID, so duplicate records
              // for one maid produce one row.
              MaidRecord match = records.stream()
                      .filter(r -> r.uuid().equals(liveUuid) && !matchedUuids.contains(r.uuid()))
                      .findFirst().orElse(null);
              if (match == null) {
                  // Fingerprint fallback example: record R has UUID A and fingerprint F, and live
                  // maid B hashes to F; if A is neither live, stored nor claimed, R is claimed and
                  // replaced by a record for B.
                  UUID liveFp = maidFingerprint(maid);
                  for (MaidRecord r : records) {
                      // Records decoded without a fingerprint carry the nil UUID and never match
                      // by fingerprint.
                      if (r.fingerprint().equals(Util.NIL_UUID)) continue;
                      if (!r.fingerprint().equals(liveFp)) continue;
                      // A record whose own maid is live or stored stays hers, however alike another
                      // maid is.
                      if (liveUuids.contains(r.uuid()) || storedUuids.contains(r.uuid())) continue;
                      if (matchedUuids.contains(r.uuid())) continue;
                      match = r;
                      break;
                  }
              }
              // The claimed record's UUID is marked, but the stored record is rebuilt from the
              // live maid, so a fingerprint match rewrites the UUID to the live one.
              if (match != null) {
                  matchedUuids.add(match.uuid());
                  updated.add(MaidRecord.fromEntity(maid));
                  SyncMaidListPacket.MaidData liveData = createLiveData(maid, player);
                  display.add(liveData);
                  displayUuids.add(liveData.uuid());
              }
          }

          // 3b. 未匹配且未存仓的档案：在所有维度按 UUID 查找活体女仆
          for (MaidRecord record : records) {
              // A second chance for unclaimed records: the UUID is looked up directly in every
              // level's loaded entities.
              if (matchedUuids.contains(record.uuid())) continue;
              // Stored maids are not in the world, so they are handled in the next pass.
              if (storedUuids.contains(record.uuid())) continue;
              EntityMaid fallback = findLiveMaidByUuidAcrossLevels(currentDim, record.uuid());
              if (fallback == null) continue;
              // The same cross-dimension rule applies here: with scanning off, a maid found in
              // another level is ignored.
              if (!Config.CROSS_DIMENSION_SCAN.get()
                      && fallback.level() != currentDim) continue;
              matchedUuids.add(record.uuid());
              updated.add(MaidRecord.fromEntity(fallback));
              SyncMaidListPacket.MaidData liveData = createLiveData(fallback, player);
              display.add(liveData);
              displayUuids.add(liveData.uuid());
          }

          // 3c. 其余档案：ALL_DIMENSION_SCAN 开启时从世界数据补全位置或按墓碑标记死亡
          MaidWorldData data = Config.ALL_DIMENSION_SCAN.get() ? MaidWorldData.get(currentDim) : null;
          // World data is only read when ALL_DIMENSION_SCAN is on; otherwise infos and tombstones
          // stay null and records keep their saved position.
          List<MaidInfo> infos = data != null ? data.getPlayerMaidInfos(player) : null;
          List<MaidInfo> tombstones = data != null ? data.getPlayerMaidTombstones(player) : null;

          // Every record not already claimed lands in updated exactly once through this loop,
          // either unchanged or with a new position.
          for (MaidRecord record : records) {
              if (matchedUuids.contains(record.uuid())) continue;

              // Stored maids keep their record as is; their row comes from storedData later.
              if (storedUuids.contains(record.uuid())) {
                  updated.add(record);
                  continue;
              }

              // offline stays the same object unless world data supplies a position, and the
              // reference comparison below relies on this to decide whether tombstones are
              // checked.
              MaidRecord offline = record;
              if (infos != null) {
                  for (MaidInfo info : infos) {
                      if (info.getEntityId().equals(record.uuid())) {
                          // A world data entry replaces the saved dimension and coordinates, and
                          // the maid is then shown as offline rather than dead.
                          offline = withPos(record, info.getDimension(), info.getChunkPos());
                          break;
                      }
                  }
              }

              boolean dead = false;
              if (offline == record && tombstones != null) {
                  for (MaidInfo tomb : tombstones) {
                      if (tomb.getName().getString().equals(record.name())) {
                          offline = withPos(record, tomb.getDimension(), tomb.getChunkPos());
                          dead = true;
                          // The tomb's id is remembered so that the tombstone pass at the end does
                          // not list it again.
                          shownTombIds.add(tomb.getEntityId());
                          break;
                      }
                  }
              }
              updated.add(offline);
              /* 背包有同指纹胶囊 → 标记 hasFilm */
              boolean hasFilm = !offline.fingerprint().equals(Util.NIL_UUID)
                      && filmFingerprints.contains(offline.fingerprint());
              // Example: a record with fingerprint F is flagged hasFilm when a carried film hashes
              // to F; a record with the nil fingerprint never is. Tombstones are matched by
              // display name rather than UUID.
              SyncMaidListPacket.MaidData offlineData = dead
                      ? offline.toDeadData(hasFilm)
                      : offline.toOfflineData(hasFilm);
              display.add(offlineData);
              displayUuids.add(offlineData.uuid());
              // The name with its skull suffix stripped is kept, so same-named tombstones are
              // skipped in the final pass.
              if (dead) displayDeadNames.add(offlineData.name().replace(" ☠", ""));
          }
      }

      // 阶段 2：追加存仓女仆
      display.addAll(storedData);
      // Stored rows come after every record row, and their UUIDs join displayUuids so that films
      // and world entries do not repeat them.
      for (SyncMaidListPacket.MaidData d : storedData) displayUuids.add(d.uuid());

      // 阶段 3：追加未被档案认领的背包胶囊
      Set<UUID> unmatchedRecordFingerprints = new HashSet<>();
      // A film that hashes to the fingerprint of a still-unclaimed record is treated as that
      // record's maid and is not listed separately.
      for (MaidRecord r : records) {
          if (!matchedUuids.contains(r.uuid()) && !r.fingerprint().equals(Util.NIL_UUID)) {
              unmatchedRecordFingerprints.add(r.fingerprint());
          }
      }
      for (ItemStack filmStack : allFilmsInInventory(player)) {
          CustomData data = filmStack.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
          if (data == null) continue;
          CompoundTag tag = data.copyTag();
          // The film's name follows the same fallbacks as stored maids: CustomName, then the model
          // pack's default name, then the entity name.
          String filmName = extractMaidName(tag, player.registryAccess());
          // 指纹已对应未匹配的档案 → 不重复显示
          if (unmatchedRecordFingerprints.contains(filmUuid(tag))) continue;
          // UUID 已显示 → 不重复显示
          // Film UUIDs are fingerprints, so two films with identical name, model, task and
          // favorability show as one row.
          if (displayUuids.contains(filmUuid(tag))) continue;
          String modelId = tag.getString("model_id");
          // Film rows carry the fingerprint as their UUID, the film's name and model id, and zero
          // or empty values for live stats and position.
          SyncMaidListPacket.MaidData filmData = new SyncMaidListPacket.MaidData(
                  filmUuid(tag), filmName, 0, 0, "", "", false, false, -1,
                  0, 0, "", 0, 0, 0,
                  0f, 0, 0, 0f, false, false, false, 0,
                  false, modelId, true);
          display.add(filmData);
          displayUuids.add(filmData.uuid());
      }

      /* ── 未加载女仆 + 墓碑（ALL_DIMENSION_SCAN 专属，各受 MAX_UNLOADED_SHOWN 上限） ── */
      if (Config.ALL_DIMENSION_SCAN.get()) {
          // This block runs whether or not records exist, so with an empty tablet only stored
          // maids, films and these world entries are listed.
          MaidWorldData worldData = MaidWorldData.get(currentDim);
          if (worldData != null) {
              List<MaidInfo> infos = worldData.getPlayerMaidInfos(player);
              if (infos != null) {
                  int shown = 0;
                  for (MaidInfo info : infos) {
                      // At most MAX_UNLOADED_SHOWN (500) maids are added; entries without a chunk
                      // position are skipped and do not count toward the cap.
                      if (shown >= MAX_UNLOADED_SHOWN) break;
                      if (info.getChunkPos() == null) continue;
                              UUID uid = info.getEntityId();
                      // Maids that are live, stored or already shown, for example through a
                      // record, are not repeated.
                      if (liveUuids.contains(uid)) continue;
                      if (storedUuids.contains(uid)) continue;
                      if (displayUuids.contains(uid)) continue;
                      // Unloaded rows carry only the name, dimension and saved position; health,
                      // task and backpack fields are zero or empty.
                      display.add(new SyncMaidListPacket.MaidData(
                              info.getEntityId(), info.getName().getString(),
                              0, 0, "", "", false, false, -1,
                              0, 0,
                              info.getDimension(), info.getChunkPos().getX(), info.getChunkPos().getY(), info.getChunkPos().getZ(),
                              0f, 0, 0, 0f, false, false, false, 0));
                      displayUuids.add(info.getEntityId());
                      shown++;
                  }
              }
              List<MaidInfo> tombstones = worldData.getPlayerMaidTombstones(player);
              if (tombstones != null) {
                  int shown = 0;
                  for (MaidInfo tomb : tombstones) {
                      // Tombstones have their own cap of MAX_UNLOADED_SHOWN.
                      if (shown >= MAX_UNLOADED_SHOWN) break;
                      if (tomb.getChunkPos() == null) continue;
                      // Tombs already tied to a record are skipped, and because each added name
                      // joins displayDeadNames, several tombs with one name give one row.
                      if (shownTombIds.contains(tomb.getEntityId())) continue;
                      String tname = tomb.getName().getString();
                      // 按名称去重，同名墓碑只显示一个
                      if (displayDeadNames.contains(tname)) continue;
                      // The skull suffix is added here in the same way that toDeadData adds it for
                      // record rows.
                      display.add(new SyncMaidListPacket.MaidData(
                              tomb.getEntityId(), tname + " ☠", 0, 0, "", "", false, false, -1,
                              0, 0,
                              tomb.getDimension(),
                              tomb.getChunkPos().getX(), tomb.getChunkPos().getY(), tomb.getChunkPos().getZ(),
                              0f, 0, 0, 0f, false, false, false, 0));
                      displayUuids.add(tomb.getEntityId());
                      displayDeadNames.add(tname);
                      shown++;
                  }
              }
          }
      }

      // Returns updated rather than the input list; rows are ordered as claimed live maids,
      // offline and dead records, stored maids, films, unloaded maids, then tombstones.
      return new RefreshResult(updated, display);
  }

    /* ── 存仓 NBT → MaidData ── */
    /**
     * 存仓女仆的简化数据 — 只含名称与 model_id，实体无法加载时使用。
     */
    private static SyncMaidListPacket.MaidData storedMaidData(UUID uuid, String name, String modelId) {
        // Fallback row used when no entity can be built: only the UUID, name and model id are real
        // values.
        return new SyncMaidListPacket.MaidData(
                uuid, name, 0, 0, "", "", false, false, -1, 0, 0,
                "", 0, 0, 0,
                0f, 0, 0, 0f, false, false, false, 0,
                true, modelId);
    }

    /** 存仓女仆完整快照 — 由 NBT 临时创建实体以读取血量/等级/背包等 */
    private static SyncMaidListPacket.MaidData storedMaidDataFromTag(CompoundTag tag, ServerLevel level, UUID uuid, String name, String modelId, Player player, MaidRecord record) {
        // The entity is created but never added to the level; it exists only to read stats out of
        // the NBT.
        EntityMaid maid = InitEntities.MAID.get().create(level);
        if (maid == null) return storedMaidData(uuid, name, modelId);
        try {
            // load restores the saved state, and then the UUID is forced to the one read from the
            // slab tag, which is nil for tags without one.
            maid.load(tag);
            maid.setUUID(uuid);
            // Health is set back to the stored value through MaidSpellCompat, then clamped by
            // syncHealthByFavorability.
            MaidSpellCompat.forceSetHealth(maid,
                    MaidSpellCompat.storedHealth(tag, maid));
            syncHealthByFavorability(maid);
            /* 维度与坐标优先取档案，否则取实体加载后的位置 */
            String dim = (record != null && !record.dimension().isEmpty())
                    ? record.dimension()
                    : maid.level().dimension().location().toString();
            // Whenever a record exists, all three coordinates come from it, even if its dimension
            // is empty; only without a record is the loaded entity's position used.
            int px = record != null ? record.posX() : maid.blockPosition().getX();
            int py = record != null ? record.posY() : maid.blockPosition().getY();
            int pz = record != null ? record.posZ() : maid.blockPosition().getZ();
            // backpackMax is at least 1, and backpackSize counts the non-empty slots below it.
            int backpackMax = Math.max(1, maid.getMaidBackpackType().getAvailableMaxContainerIndex());
            int backpackSize = 0;
            for (int i = 0; i < backpackMax; i++) {
                if (!maid.getMaidInv().getStackInSlot(i).isEmpty()) backpackSize++;
            }
            // Follows createLiveData's field order with distance -1 and alive true, plus the two
            // trailing values true and the model id, which storedMaidData passes as well.
            return new SyncMaidListPacket.MaidData(
                    uuid, name, maid.getHealth(), maid.getMaxHealth(),
                    maid.getTask().getName().getString(),
                    maid.getTask().getUid().toString(),
                    maid.isMaidInSittingPose(), true, -1, backpackSize, backpackMax,
                    dim, px, py, pz,
                    (float) maid.getAttributeValue(Attributes.ARMOR),
                    maid.getExperience(), maid.getFavorabilityManager().getLevel(),
                    (float) maid.getFavorabilityManager().getLevelPercent(),
                    maid.isHomeModeEnable(), maid.isPickup(), maid.isRideable(),
                    PreciseScheduleData.isPreciseMode(maid) ? 3 : maid.getSchedule().ordinal(),
                    true, modelId);
        } catch (Exception e) {
            // Any failure while loading falls back to the minimal row, so one unreadable slab does
            // not abort the refresh.
            TouhouLittleMaidManager.LOGGER.warn("Failed to deserialize stored maid {} ({}) from slab NBT", uuid, name, e);
            return storedMaidData(uuid, name, modelId);
        }
    }

    /* ══════════════════════════════════════════════════════════════════
       查找
       ══════════════════════════════════════════════════════════════════ */

    /**
     * 按 UUID 查找女仆；未加载时依据平板档案或世界数据中的位置加载区块后再查找。
     *
     * @return 找到的女仆，找不到返回 null
     */
    public static EntityMaid findMaidOrLoadChunk(ServerPlayer player, UUID targetUuid) {
        // 1. 已加载的女仆
        EntityMaid maid = MaidIndex.findMaidByUuid(player, targetUuid, false);
        // A maid that is already loaded is returned at once, without touching any chunk.
        if (maid != null) return maid;

        // 2. 从平板档案取维度与坐标
        String dim = null;
        BlockPos pos = null;
        // Tablet records are the first source of a location; only a record with a non-empty
        // dimension counts.
        ItemStack tablet = getTabletInHand(player);
        if (!tablet.isEmpty()) {
            for (MaidRecord r : getRecords(tablet)) {
                if (r.uuid().equals(targetUuid) && !r.dimension().isEmpty()) {
                    dim = r.dimension();
                    pos = new BlockPos(r.posX(), r.posY(), r.posZ());
                    break;
                }
            }
        }

        // 3. 档案没有 → 查世界数据
        if (pos == null) {
            // World data from the player's current level is the second source, and its entry must
            // have a chunk position.
            MaidWorldData worldData = MaidWorldData.get(player.serverLevel());
            if (worldData != null) {
                List<MaidInfo> infos = worldData.getPlayerMaidInfos(player);
                if (infos != null) {
                    for (MaidInfo info : infos) {
                        if (info.getEntityId().equals(targetUuid) && info.getChunkPos() != null) {
                            dim = info.getDimension();
                            pos = info.getChunkPos();
                            break;
                        }
                    }
                }
            }
        }
        // Without both a dimension and a position, the search gives up.
        if (pos == null || dim == null) return null;

        // 4. 按维度找到对应世界，加载区块后按 UUID 查找实体
        for (ServerLevel sl : player.serverLevel().getServer().getAllLevels()) {
            // Levels are matched by their resource location string, for example
            // minecraft:overworld.
            if (sl.dimension().location().toString().equals(dim)) {
                // getChunk brings the chunk to full status, loading it if needed; shifting by 4
                // turns block coordinates into chunk coordinates, so x = 37 gives 2 and x = -1
                // gives -1.
                sl.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
                // The filter runs over all maids in that level, not just the loaded chunk, and the
                // first alive, non-removed maid with the UUID wins.
                var maids = sl.getEntities(EntityMaid.TYPE, m ->
                        m.getUUID().equals(targetUuid) && m.isAlive() && !m.isRemoved());
                return maids.isEmpty() ? null : maids.getFirst();
            }
        }
        // If no level has that dimension id, the result is null.
        return null;
    }

    /**
     * 从存仓 NBT 临时创建指定女仆的实体（不加入世界），需平板在手。
     *
     * @return 创建的女仆，找不到或失败时返回 null
     */
    public static EntityMaid deserializeMaidFromTablet(Player player, UUID maidUuid) {
        ItemStack tablet = getTabletInHand(player);
        // A tablet must be held in a hand or in Curios before any slab is read.
        if (tablet.isEmpty()) return null;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs((ServerLevel) player.level(), player.getUUID());
        for (ItemStack slab : slabs) {
            if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            // A slab qualifies only when both its UUID and its Owner match the request and the
            // player, and the first such slab is used.
            if (!tag.hasUUID("UUID") || !tag.getUUID("UUID").equals(maidUuid)) continue;
            if (!tag.hasUUID("Owner") || !tag.getUUID("Owner").equals(player.getUUID())) continue;
            if (!(player.level() instanceof ServerLevel serverLevel)) return null;
            // The entity goes through the same rebuild as elsewhere but is never added to a level,
            // so the caller decides what to do with it.
            try {
                EntityMaid maid = InitEntities.MAID.get().create(serverLevel);
                if (maid == null) return null;
                maid.load(tag);
                maid.setUUID(maidUuid);
                MaidSpellCompat.forceSetHealth(maid,
                        MaidSpellCompat.storedHealth(tag, maid));
                syncHealthByFavorability(maid);
                return maid;
            } catch (Exception e) {
                // A load failure is logged and treated as not found.
                TouhouLittleMaidManager.LOGGER.warn("Failed to deserialize stored maid {} from tablet", maidUuid, e);
                return null;
            }
        }
        return null;
    }

    /* ══════════════════════════════════════════════════════════════════
       存仓操作
       ══════════════════════════════════════════════════════════════════ */

    /**
     * 从存仓中取出指定 UUID 的女仆，放到玩家所在位置。
     * <p>
     * 流程：NBT 快照 → 创建实体 → maid.load → forceSetHealth/syncHealth →
     * moveTo(player) → addFreshEntity → 确保档案 → 清空槽位。
     */
    public static boolean summonMaidFromSlab(Player player, UUID maidUuid) {
        // 平板必须在手
        ItemStack tablet = getTabletInHand(player);
        // Without a tablet nothing is summoned; the player's slab list is read here and saved back
        // with setPlayerSlabs once a maid leaves it.
        if (tablet.isEmpty()) return false;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs((ServerLevel) player.level(), player.getUUID());
        for (int i = 0; i < slabs.size(); i++) {
            ItemStack slab = slabs.get(i);
            if (slab.getItem() == InitItems.SMART_SLAB_HAS_MAID.get()) {
                CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
                if (data == null) continue;
                CompoundTag tag = data.copyTag();
                if (!tag.hasUUID("UUID") || !tag.getUUID("UUID").equals(maidUuid)) continue;
                if (!tag.getUUID("Owner").equals(player.getUUID())) continue;
                if (!(player.level() instanceof ServerLevel serverLevel)) continue;

                EntityMaid maid = InitEntities.MAID.get().create(serverLevel);
                if (maid == null) continue;
                // Rebuild order: load the NBT, force the UUID, restore the stored health, then
                // clamp to the favorability maximum.
                maid.load(tag);
                maid.setUUID(maidUuid);
                MaidSpellCompat.forceSetHealth(maid,
                        MaidSpellCompat.storedHealth(tag, maid));
                syncHealthByFavorability(maid);
                Vec3 pos = player.position();
                // The maid appears at the player's position, facing the player's yaw with pitch 0.
                maid.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0f);
                // She joins the level before markSummoned and ensureRecord, so the record is taken
                // from the maid at her new position.
                serverLevel.addFreshEntity(maid);
                // A released maid is spared from auto-recover for a minute.
                MaidAutoRecoverHandler.markSummoned(maidUuid);
                maid.spawnExplosionParticle();
                maid.playSound(SoundEvents.PLAYER_SPLASH, 1f, player.level().random.nextFloat() * 0.1f + 0.9f);
                // She is added only when the tablet has no record with her UUID and the record
                // limit allows it.
                ensureRecord(tablet, maid);

                // The slot becomes an empty slab and the list is saved, so the same maid cannot be
                // summoned twice.
                slabs.set(i, InitItems.SMART_SLAB_EMPTY.get().getDefaultInstance());
                PlayerStorageData
                        .setPlayerSlabs((ServerLevel) player.level(), player.getUUID(), slabs);
                // 低血量且持有投影平板 → 标记保护并提示
                if (maid.getHealth() <= 1f
                        && player instanceof ServerPlayer sp
                        && MaidProjectorHandler.hasProjectorTablet(sp)) {
                    // A maid at 1 health or less, released while the player has a projector
                    // tablet, is marked for protection and the player is warned.
                    MaidProjectorHandler.markProtect(maid);
                    sp.sendSystemMessage(Component.translatable(
                            "message.tlm_maid_manager.projector_low_health_warning",
                            maid.getDisplayName()));
                }
                // Returns after the first matching slab; false means no owned slab with this UUID
                // was found or no entity could be created.
                return true;
            }
        }
        return false;
    }

    /** 一键释放所有存仓女仆，需平板才能用。返回成功释放的数量。 */
    public static int summonAllStoredMaids(Player player) {
        // 同 summonMaidFromSlab：需平板在手，无平板一只都不释放
        ItemStack tablet = getTabletInHand(player);
        if (tablet.isEmpty()) return 0;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs((ServerLevel) player.level(), player.getUUID());
        // UUIDs are collected first, then each is summoned through summonMaidFromSlab, which reads
        // the slabs again and checks ownership for each maid.
        List<UUID> stored = new ArrayList<>();
        for (ItemStack slab : slabs) {
            if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            if (tag.hasUUID("UUID")) stored.add(tag.getUUID("UUID"));
        }
        int count = 0;
        for (UUID uuid : stored) {
            // Only successful summons count; for example, three stored UUIDs where one slab has a
            // different owner give 2.
            if (summonMaidFromSlab(player, uuid)) count++;
        }
        return count;
    }

    /** 一键收容 — 将平板档案中记录的在场女仆逐一存入空槽位。返回成功存入的数量。 */
    public static int storeAllMaids(Player player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return 0;
        // 无平板不执行收容
        ItemStack tablet = getTabletInHand(player);
        if (tablet.isEmpty()) return 0;
        // Only maids tracked by the held tablet are stored, so untracked owned maids stay in the
        // world.
        Set<UUID> tracked = new HashSet<>();
        for (var r : getRecords(tablet)) tracked.add(r.uuid());
        int count = 0;
        // 只收容该平板档案里记录的 UUID
        for (var maid : MaidIndex.getOwnedMaids(player.getUUID(), serverLevel)) {
            // Once no empty slab is left, storeMaidToSlab returns false and each remaining maid is
            // not counted.
            if (!maid.isAlive() || !tracked.contains(maid.getUUID())) continue;
            if (storeMaidToSlab(player, maid)) count++;
        }
        return count;
    }

    /** 复活后确保女仆在档案中（按 UUID 或名称去重） */
    public static void ensureRecordForRevive(ItemStack tablet, EntityMaid maid) {
        List<MaidRecord> records = new ArrayList<>(getRecords(tablet));
        String maidName = maid.getDisplayName().getString();
        // 1. UUID 精确匹配 — 已在记录中则跳过
        for (MaidRecord r : records) {
            if (r.uuid().equals(maid.getUUID())) return;
        }
        // 2. 名称匹配 — 复活后 UUID 变化但名字相同，跳过防重复
        for (MaidRecord r : records) {
            // Because names are matched too, a different maid who shares a display name with any
            // record is also not added.
            if (r.name().equals(maidName)) return;
        }
        // At the record limit nothing is added and no message is sent.
        if (records.size() >= Config.MAX_RECORDS.get()) return;
        records.add(MaidRecord.fromEntity(maid));
        tablet.set(InitDataComponent.MAID_RECORDS, records);
    }

    /** 确保女仆在档案中 */
    public static void ensureRecord(ItemStack tablet, EntityMaid maid) {
        List<MaidRecord> records = new ArrayList<>(getRecords(tablet));
        for (MaidRecord r : records) {
            // Only the UUID is checked, so a maid with a new UUID but an existing name or
            // fingerprint still gets a new record.
            if (r.uuid().equals(maid.getUUID())) return;
        }
        if (records.size() >= Config.MAX_RECORDS.get()) return;
        records.add(MaidRecord.fromEntity(maid));
        tablet.set(InitDataComponent.MAID_RECORDS, records);
    }

    /** 按好感度等级同步血量，同时读取电击标记（+20 额定血量） */
    public static void syncHealthByFavorability(EntityMaid maid) {
        int level = maid.getFavorabilityManager().getLevel();
        float expected = maid.getFavorabilityManager().getHealthByLevel(level);
        // Lightning adds 20 to the expected maximum; for example, a level worth 40 becomes 60.
        if (maid.isStruckByLightning()) expected += 20f;
        AttributeInstance attr = maid.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            // The base value is only rewritten, and the debug line only logged, when it differs by
            // more than 0.01.
            if (Math.abs(attr.getBaseValue() - expected) > 0.01) {
                TouhouLittleMaidManager.LOGGER.debug(
                        "[SpiritAnchor] syncHealth {}: fav={} level={} maxHealth {} -> {}",
                        maid.getUUID(), maid.getFavorability(), level, attr.getBaseValue(), expected);
                attr.setBaseValue(expected);
            }
            // Current health is clamped down to the new maximum and is never raised here.
            if (maid.getHealth() > expected) {
                MaidSpellCompat.forceSetHealth(maid, expected);
            }
        }
    }

    /**
     * 改名 — 仅更新玩家背包中所有平板档案里的名称
     */
    public static void updateMaidRecordName(Player player, UUID maidUuid, String newName) {
        var inv = player.getInventory();
        // Every tablet in the inventory is updated regardless of its owner, and each changed
        // tablet is written back once.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!(stack.getItem() instanceof ItemMaidManager)) continue;
            List<MaidRecord> records = new ArrayList<>(getRecords(stack));
            boolean changed = false;
            for (int j = 0; j < records.size(); j++) {
                MaidRecord r = records.get(j);
                // Every record with this UUID gets the new name, while the other fields, including
                // the fingerprint, are left as they were.
                if (r.uuid().equals(maidUuid)) {
                    records.set(j, new MaidRecord(r.uuid(), r.fingerprint(), newName,
                            r.health(), r.maxHealth(), r.taskName(), r.dimension(), r.posX(), r.posY(), r.posZ()));
                    changed = true;
                }
            }
            if (changed) stack.set(InitDataComponent.MAID_RECORDS, records);
        }
    }

    /**
     * 更新存仓女仆的 CustomName — 不加载实体，直接改写 NBT
     * @return true 改名成功
     */
    public static boolean renameStoredMaid(Player player, UUID maidUuid, String newName) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return false;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs(serverLevel, player.getUUID());
        boolean renamed = false;
        // Every matching slab is renamed, not only the first one.
        for (int i = 0; i < slabs.size(); i++) {
            ItemStack slab = slabs.get(i);
            if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            if (!tag.hasUUID("UUID") || !tag.getUUID("UUID").equals(maidUuid)) continue;
            if (!tag.hasUUID("Owner") || !tag.getUUID("Owner").equals(player.getUUID())) continue;
            // 写入 CustomName NBT，空字符串移除名字
            if (newName.isEmpty()) {
                tag.remove("CustomName");
            } else {
                // The name is stored as component JSON, the same form that extractMaidName parses
                // and filmUuid hashes.
                tag.putString("CustomName", Component.Serializer.toJson(
                        Component.literal(newName), player.level().registryAccess()));
            }
            // The edited tag is wrapped again and set on the slab, replacing its maid data.
            slab.set(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO, CustomData.of(tag));
            renamed = true;
        }
        // The slabs were changed in place, so the storage data is marked dirty to be saved.
        if (renamed) PlayerStorageData.get(serverLevel).setDirty();
        return renamed;
    }

    /**
     * 更新存仓女仆 — 读取 NBT → 临时创建实体 → 执行操作 → 保存回 slab
     * @return true 更新成功
     */
    public static boolean updateStoredMaid(ServerPlayer player, UUID maidUuid, Consumer<EntityMaid> action) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return false;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs(serverLevel, player.getUUID());
        for (ItemStack slab : slabs) {
            if (slab.getItem() != InitItems.SMART_SLAB_HAS_MAID.get()) continue;
            CustomData data = slab.get(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO);
            if (data == null) continue;
            CompoundTag tag = data.copyTag();
            if (!tag.hasUUID("UUID") || !tag.getUUID("UUID").equals(maidUuid)) continue;
            if (!tag.hasUUID("Owner") || !tag.getUUID("Owner").equals(player.getUUID())) continue;
            try {
                EntityMaid maid = InitEntities.MAID.get().create(serverLevel);
                if (maid == null) return false;
                maid.load(tag);
                maid.setUUID(maidUuid);
                MaidSpellCompat.forceSetHealth(maid,
                        MaidSpellCompat.storedHealth(tag, maid));
                syncHealthByFavorability(maid);
                // The action runs on a detached entity, and its changes persist only through the
                // snapshot saved back onto the slab.
                action.accept(maid);
                CompoundTag newTag = new CompoundTag();
                // The snapshot is taken after the action; the UUID is then written under the same
                // key that the lookups read.
                maid.saveWithoutId(newTag);
                newTag.putUUID("UUID", maidUuid);
                slab.set(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO, CustomData.of(newTag));
                // Marking the storage dirty makes the change persist, and only the first matching
                // slab is updated.
                PlayerStorageData.get(serverLevel).setDirty();
                return true;
            } catch (Exception e) {
                TouhouLittleMaidManager.LOGGER.warn("Failed to update stored maid {}", maidUuid, e);
                // On failure the slab keeps its old data, because the new tag is only set after
                // the action and the save have both succeeded.
                return false;
            }
        }
        return false;
    }

    /* ── 辅助 ── */

    /** 女仆 NBT → 纯文本名称（CustomName JSON，其次角色包默认名，最后实体本地化名） */
    private static String extractMaidName(CompoundTag tag, HolderLookup.Provider registries) {
        // CustomName is tried first; lenient component parsing handles the JSON stored by renames
        // and by maidFingerprint's format.
        if (tag.contains("CustomName")) {
            String json = tag.getString("CustomName");
            try {
                return Component.Serializer.fromJsonLenient(json, registries).getString();
            } catch (Exception e) {
                /* Fallback: JSON parse */
                try {
                    // If component parsing throws, a plain JSON object's text field is tried; for
                    // example, {"text":"Maid"} gives Maid.
                    JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                    if (obj.has("text")) return obj.get("text").getAsString();
                } catch (Exception ignored) {}
                // Any other string is returned verbatim.
                return json;
            }
        }
        // 无名字 → model_id 查角色包拿默认名
        String modelId = tag.getString("model_id");
        if (!modelId.isEmpty()) {
            // Unnamed maids take the default name from the server-side model pack, resolved
            // through ParseI18n.
            Optional<MaidModelInfo> info = ServerCustomPackLoader.SERVER_MAID_MODELS.getInfo(modelId);
            if (info.isPresent()) return ParseI18n.parse(info.get().getName()).getString();
        }
        // The last resort is the maid entity type's description.
        return InitEntities.MAID.get().getDescription().getString();
    }

    /**
     * Copies a record with a new dimension and position; the name, health, task and fingerprint
     * are kept.
     */
    private static MaidRecord withPos(MaidRecord record, String dimension, BlockPos pos) {
        return new MaidRecord(record.uuid(), record.fingerprint(), record.name(), record.health(), record.maxHealth(),
                record.taskName(), dimension, pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * 跨所有维度按 UUID 查活体女仆（level.getEntity(uuid)）。
     *
     * @param anyLevel 仅用来获取 {@code MinecraftServer} 引用，不参与匹配
     * @param uuid     目标女仆 UUID
     */
    private static EntityMaid findLiveMaidByUuidAcrossLevels(ServerLevel anyLevel, UUID uuid) {
        // getEntity only sees entities loaded in each level; the first alive, non-removed maid
        // found is returned.
        for (ServerLevel l : anyLevel.getServer().getAllLevels()) {
            Entity e = l.getEntity(uuid);
            if (e instanceof EntityMaid maid && !maid.isRemoved() && maid.isAlive()) return maid;
        }
        return null;
    }

    public static SyncMaidListPacket.MaidData createLiveData(EntityMaid maid, Player player) {
        // Distance is 0 for a maid in another dimension when CROSS_DIMENSION is off; otherwise the
        // straight-line distance is truncated to an int, even across dimensions.
        boolean crossDim = maid.level() != player.level();
        int distance = (crossDim && !Config.CROSS_DIMENSION.get()) ? 0 : (int) maid.distanceTo(player);
        // backpackMax is reported as at least 1, while the count loop uses the raw value, so a
        // type reporting 0 sends size 0 of 1.
        int availableMax = maid.getMaidBackpackType().getAvailableMaxContainerIndex();
        int backpackMax = Math.max(1, availableMax);
        int backpackSize = 0;
        for (int i = 0; i < availableMax; i++) {
            if (!maid.getMaidInv().getStackInSlot(i).isEmpty()) backpackSize++;
        }
        return new SyncMaidListPacket.MaidData(
                maid.getUUID(),
                maid.getDisplayName().getString(),
                maid.getHealth(),
                maid.getMaxHealth(),
                maid.getTask().getName().getString(),
                maid.getTask().getUid().toString(),
                maid.isMaidInSittingPose(),
                maid.isAlive(),
                distance,
                backpackSize,
                backpackMax,
                maid.level().dimension().location().toString(),
                maid.blockPosition().getX(),
                maid.blockPosition().getY(),
                maid.blockPosition().getZ(),
                (float) maid.getAttributeValue(Attributes.ARMOR),
                maid.getExperience(),
                maid.getFavorabilityManager().getLevel(),
                (float) maid.getFavorabilityManager().getLevelPercent(),
                maid.isHomeModeEnable(),
                maid.isPickup(),
                maid.isRideable(),
                // 3 marks precise mode, as the detail screen's schedule button counts it.
                PreciseScheduleData.isPreciseMode(maid) ? 3 : maid.getSchedule().ordinal()
        );
    }

    /* ── Tablet-bound storage ─────────────────────────────────────────── */

    /** 手中平板是否属于该玩家 — 未绑定时自动绑定 */
    public static boolean hasTabletInHand(Player player) {
        ItemStack tablet = getTabletInHand(player);
        // Short-circuits: with no tablet, ensureTabletOwner is never reached and nothing is bound.
        return !tablet.isEmpty() && ensureTabletOwner(player, tablet);
    }

    /**
     * 确保平板已绑定到当前玩家，未绑定则写入主人信息。
     * @return true 平板属于该玩家（或刚绑定）；false 不是平板或属于他人
     */
    public static boolean ensureTabletOwner(Player player, ItemStack tablet) {
        // Stacks that are not tablets, including empty stacks, return false.
        if (!(tablet.getItem() instanceof ItemMaidManager)) return false;
        UUID owner = tablet.get(InitDataComponent.TABLET_OWNER);
        // First use binds the tablet by writing the player's UUID and profile name onto the stack.
        if (owner == null) {
            tablet.set(InitDataComponent.TABLET_OWNER, player.getUUID());
            tablet.set(InitDataComponent.TABLET_OWNER_NAME,
                    player.getGameProfile().getName());
            return true;
        }
        if (owner.equals(player.getUUID())) {
            // 顺手刷新主人名
            String name = player.getGameProfile().getName();
            // The owner name is refreshed on each use by the owner, so the tooltip follows a
            // changed profile name.
            if (!name.equals(tablet.get(InitDataComponent.TABLET_OWNER_NAME))) {
                tablet.set(InitDataComponent.TABLET_OWNER_NAME, name);
            }
            return true;
        }
        return false;
    }

    /** 检查平板是否被当前玩家拥有（owner=null 视同未绑定，允许使用） */
    public static boolean isTabletOwner(Player player, ItemStack tablet) {
        if (!(tablet.getItem() instanceof ItemMaidManager)) return false;
        UUID owner = tablet.get(InitDataComponent.TABLET_OWNER);
        // A read-only counterpart of ensureTabletOwner: an unbound tablet passes but is not bound
        // here.
        return owner == null || owner.equals(player.getUUID());
    }

    /** 查找玩家手中或饰品栏中的平板（优先主手，其次副手，最后饰品） */
    public static ItemStack getTabletInHand(Player player) {
        // Returns the held stack itself, so callers that set components change the real tablet.
        if (player.getMainHandItem().getItem() instanceof ItemMaidManager) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof ItemMaidManager) {
            return player.getOffhandItem();
        }
        // 检查 Curios 饰品栏
        if (ModList.get().isLoaded("curios")) {
            // With Curios loaded, the result comes from the Curios slot and may be empty; callers
            // check isEmpty.
            return CuriosTabletIntegration
                    .getTabletFromCurios(player);
        }
        return ItemStack.EMPTY;
    }

    /* ── 平板插槽系统 — 遍历主人所有平板检查插槽状态 ── */

    /**
     * 扫描玩家背包 + 饰品栏中属于该玩家（或未绑定）的平板，检查插槽内是否有指定物品。
     */
    public static boolean hasAugment(Player player, Item augmentItem) {
        // 背包平板
        var inv = player.getInventory();
        // Inventory tablets are checked first, then the Curios tablet; any owned or unbound tablet
        // holding the item is enough.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!(stack.getItem() instanceof ItemMaidManager)) continue;
            if (!isTabletOwner(player, stack)) continue;
            if (hasAugmentInTablet(stack, augmentItem)) return true;
        }
        // Curios 饰品平板
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = CuriosTabletIntegration
                    .getTabletFromCurios(player);
            if (!curios.isEmpty() && isTabletOwner(player, curios)) {
                if (hasAugmentInTablet(curios, augmentItem)) return true;
            }
        }
        return false;
    }

    private static boolean hasAugmentInTablet(ItemStack tablet, Item augmentItem) {
        // A missing AUGMENTS component counts as no augments, and only the item type is compared.
        List<ItemStack> augments = tablet.getOrDefault(InitDataComponent.AUGMENTS, List.of());
        for (ItemStack augment : augments) {
            if (augment.getItem() == augmentItem) return true;
        }
        return false;
    }

    /** 存储女仆到空槽位（自动取平板） */
    public static boolean storeMaidToSlab(Player player, EntityMaid maid) {
        // Delegates using whichever tablet getTabletInHand finds.
        return storeMaidToSlab(player, maid, getTabletInHand(player));
    }

    /**
     * 存储女仆到空槽位，使用指定的平板。
     * 当 tablet.isEmpty() 时直接返回 false，不触发 ensureRecord 或消耗 slab。
     */
    public static boolean storeMaidToSlab(Player player, EntityMaid maid, ItemStack tablet) {
        if (tablet.isEmpty()) return false;
        List<ItemStack> slabs = PlayerStorageData
                .getPlayerSlabs((ServerLevel) player.level(), player.getUUID());
        for (int i = 0; i < slabs.size(); i++) {
            // The first empty slab is used; with none free the maid stays in the world and false
            // is returned.
            if (slabs.get(i).getItem() != InitItems.SMART_SLAB_EMPTY.get()) continue;
            ItemStack hasMaid = InitItems.SMART_SLAB_HAS_MAID.get().getDefaultInstance();
            // 存入前关掉家园模式
            maid.setHomeModeEnable(false);
            // 确保女仆在档案中 — 平板无此女仆时自动添加记录
            ensureRecord(tablet, maid);
            // Home mode is switched off and the record ensured before the slab copies her data, so
            // the stored NBT already has home mode off.
            ItemSmartSlab.storeMaidData(hasMaid, maid);
            maid.spawnExplosionParticle();
            maid.playSound(SoundEvents.PLAYER_SPLASH, 1f, player.level().random.nextFloat() * 0.1f + 0.9f);
            // The entity is discarded only after its data has been copied; the filled slab then
            // replaces the empty one in the saved list.
            maid.discard();
            slabs.set(i, hasMaid);
            PlayerStorageData
                    .setPlayerSlabs((ServerLevel) player.level(), player.getUUID(), slabs);
            return true;
        }
        return false;
    }

    /** 平板中保存的女仆档案 */
    public record MaidRecord(UUID uuid, UUID fingerprint, String name, float health, float maxHealth, String taskName,
                             String dimension, int posX, int posY, int posZ) {
        /**
         * fingerprint is optional and defaults to the nil UUID, so records saved without it still
         * decode; every other field is required.
         */
        public static final Codec<MaidRecord> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(MaidRecord::uuid),
                UUIDUtil.CODEC.optionalFieldOf("fingerprint", Util.NIL_UUID).forGetter(MaidRecord::fingerprint),
                Codec.STRING.fieldOf("name").forGetter(MaidRecord::name),
                Codec.FLOAT.fieldOf("health").forGetter(MaidRecord::health),
                Codec.FLOAT.fieldOf("max_health").forGetter(MaidRecord::maxHealth),
                Codec.STRING.fieldOf("task").forGetter(MaidRecord::taskName),
                Codec.STRING.fieldOf("dim").forGetter(MaidRecord::dimension),
                Codec.INT.fieldOf("x").forGetter(MaidRecord::posX),
                Codec.INT.fieldOf("y").forGetter(MaidRecord::posY),
                Codec.INT.fieldOf("z").forGetter(MaidRecord::posZ)
        ).apply(inst, MaidRecord::new));

        /**
         * Fields are written in declared order and must be read back in that same order;
         * coordinates use VarInt.
         */
        public static final StreamCodec<ByteBuf, MaidRecord> STREAM_CODEC = new StreamCodec<ByteBuf, MaidRecord>() {
            @Override
            public MaidRecord decode(ByteBuf buf) {
                return new MaidRecord(
                        UUIDUtil.STREAM_CODEC.decode(buf),
                        UUIDUtil.STREAM_CODEC.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        buf.readFloat(),
                        buf.readFloat(),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf));
            }

            @Override
            public void encode(ByteBuf buf, MaidRecord r) {
                UUIDUtil.STREAM_CODEC.encode(buf, r.uuid);
                UUIDUtil.STREAM_CODEC.encode(buf, r.fingerprint);
                ByteBufCodecs.STRING_UTF8.encode(buf, r.name);
                buf.writeFloat(r.health);
                buf.writeFloat(r.maxHealth);
                ByteBufCodecs.STRING_UTF8.encode(buf, r.taskName);
                ByteBufCodecs.STRING_UTF8.encode(buf, r.dimension);
                ByteBufCodecs.VAR_INT.encode(buf, r.posX);
                ByteBufCodecs.VAR_INT.encode(buf, r.posY);
                ByteBufCodecs.VAR_INT.encode(buf, r.posZ);
            }
        };

        /**
         * A snapshot of the maid right now, with the fingerprint from maidFingerprint and her
         * block position.
         */
        public static MaidRecord fromEntity(EntityMaid maid) {
            return new MaidRecord(maid.getUUID(), ItemMaidManager.maidFingerprint(maid),
                    maid.getDisplayName().getString(), maid.getHealth(), maid.getMaxHealth(),
                    maid.getTask().getName().getString(), maid.level().dimension().location().toString(),
                    maid.blockPosition().getX(), maid.blockPosition().getY(), maid.blockPosition().getZ());
        }

        public SyncMaidListPacket.MaidData toOfflineData() {
            return toOfflineData(false);
        }

        /**
         * Offline rows keep the saved health, task name and position, with sitting and alive
         * false, distance -1 and no live stats.
         */
        public SyncMaidListPacket.MaidData toOfflineData(boolean hasFilm) {
            return new SyncMaidListPacket.MaidData(
                    uuid, name, health, maxHealth, taskName, "", false, false, -1, 0, 0,
                    dimension, posX, posY, posZ,
                    0f, 0, 0, 0f, false, false, false, 0,
                    false, "", false, hasFilm);
        }

        public SyncMaidListPacket.MaidData toDeadData() {
            return toDeadData(false);
        }

        /** 已死亡的档案，名称带 ☠ 后缀 */
        public SyncMaidListPacket.MaidData toDeadData(boolean hasFilm) {
            // Identical to an offline row except that the name gains the skull suffix.
            return new SyncMaidListPacket.MaidData(
                    uuid, name + " ☠", health, maxHealth, taskName, "", false, false, -1, 0, 0,
                    dimension, posX, posY, posZ,
                    0f, 0, 0, 0f, false, false, false, 0,
                    false, "", false, hasFilm);
        }
    }
}
