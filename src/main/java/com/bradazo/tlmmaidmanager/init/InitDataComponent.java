/*
 * Registers the item data components the mod stores on stacks: a home position string, maid
 * records, slab and augment item lists, a bound-maid record, a projector cooldown, and the tablet
 * owner's UUID and name. Each type pairs a persistent codec for saving with a stream codec for
 * syncing to clients. The three list components cap their synced length at a constant owned by the
 * class that uses the list.
 */
package com.bradazo.tlmmaidmanager.init;

import com.bradazo.tlmmaidmanager.inventory.TabletAugmentContainer;
import com.bradazo.tlmmaidmanager.item.ItemEmergencyChip;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitDataComponent {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("tlm_maid_manager");

    /**
     * The home position is kept as plain text, and the same string is both saved and sent.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> HOME_POS =
            DATA_COMPONENTS.register("home_pos", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Saving uses an uncapped list codec, but the stream codec limits the list to
     * ItemMaidManager.HARD_MAX_RECORDS entries. A stack holding more records than that will fail
     * when it is synced.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemMaidManager.MaidRecord>>> MAID_RECORDS =
            DATA_COMPONENTS.register("maid_records", () -> DataComponentType.<List<ItemMaidManager.MaidRecord>>builder()
                    .persistent(ItemMaidManager.MaidRecord.CODEC.listOf())
                    .networkSynchronized(ItemMaidManager.MaidRecord.STREAM_CODEC.apply(ByteBufCodecs.list(ItemMaidManager.HARD_MAX_RECORDS)))
                    .build());

    /**
     * OPTIONAL_CODEC and OPTIONAL_STREAM_CODEC accept empty stacks, so empty slots stay in the
     * list and each index keeps matching its slot. The synced length is capped at
     * PlayerStorageData.SLAB_SLOTS.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemStack>>> MAID_SLABS =
            DATA_COMPONENTS.register("maid_slabs", () -> DataComponentType.<List<ItemStack>>builder()
                    .persistent(ItemStack.OPTIONAL_CODEC.listOf())
                    .networkSynchronized(ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(PlayerStorageData.SLAB_SLOTS)))
                    .build());

    /**
     * Uses the same layout as MAID_SLABS, with the synced list capped at
     * TabletAugmentContainer.AUGMENT_SLOTS entries.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemStack>>> AUGMENTS =
            DATA_COMPONENTS.register("augments", () -> DataComponentType.<List<ItemStack>>builder()
                    .persistent(ItemStack.OPTIONAL_CODEC.listOf())
                    .networkSynchronized(ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(TabletAugmentContainer.AUGMENT_SLOTS)))
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemEmergencyChip.BoundMaidData>> BOUND_MAID =
            DATA_COMPONENTS.register("bound_maid", () -> DataComponentType.<ItemEmergencyChip.BoundMaidData>builder()
                    .persistent(ItemEmergencyChip.BoundMaidData.CODEC)
                    .networkSynchronized(ItemEmergencyChip.BoundMaidData.STREAM_CODEC)
                    .build());

    /**
     * Stored as a long and sent as a variable-length long, which takes fewer bytes for small
     * values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> PROJECTOR_COOLDOWN =
            DATA_COMPONENTS.register("projector_cooldown", () -> DataComponentType.<Long>builder()
                    .persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG)
                    .build());

    /**
     * TABLET_OWNER and TABLET_OWNER_NAME are separate components, so a stack can carry either one
     * without the other.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> TABLET_OWNER =
            DATA_COMPONENTS.register("tablet_owner", () -> DataComponentType.<UUID>builder()
                    .persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TABLET_OWNER_NAME =
            DATA_COMPONENTS.register("tablet_owner_name", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());
}
