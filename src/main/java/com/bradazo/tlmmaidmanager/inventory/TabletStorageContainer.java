/*
 * Backs a nine-slot smart-slab menu whose contents belong to the player, not the held tablet. They
 * are stored on the server in PlayerStorageData, keyed by player UUID. The constructor loads the
 * stored slabs and first moves over any slabs still kept in the tablet's MAID_SLABS component. It
 * then lays out the slab row above the player's inventory and hotbar. A listener saves each
 * change, removed saves again on close, and the menu stays valid only while a tablet is in hand.
 */
package com.bradazo.tlmmaidmanager.inventory;

import com.github.tartaricacid.touhoulittlemaid.item.ItemSmartSlab;
import com.bradazo.tlmmaidmanager.init.InitContainer;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

public class TabletStorageContainer extends AbstractContainerMenu {
    /**
     * Size shared by the slab row, the tablet's component list and the stored list. Menu slot
     * indices are 0-8 for slabs, 9-35 for the main inventory and 36-44 for the hotbar.
     */
    public static final int SLAB_SLOTS = 9;
    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 132;

    public static final MenuType<TabletStorageContainer> TYPE = IMenuTypeExtension.create(
            (windowId, playerInv, data) -> new TabletStorageContainer(windowId, playerInv));

    private final Player player;
    private final ItemStack tabletStack;
    private final SimpleContainer slabContainer;

    public TabletStorageContainer(int containerId, Inventory playerInventory) {
        super(InitContainer.TABLET_STORAGE_CONTAINER.get(), containerId);
        this.slabContainer = new SimpleContainer(SLAB_SLOTS);
        this.player = playerInventory.player;
        this.tabletStack = findTablet(this.player);
        // On the client the slab container starts empty here; its contents come from normal menu
        // syncing.
        boolean serverSide = !this.player.level().isClientSide;
        if (serverSide) {
            ServerLevel level = (ServerLevel) this.player.level();
            UUID uuid = this.player.getUUID();
            PlayerStorageData storage = PlayerStorageData.get(level);
            List<ItemStack> slabs = storage.getSlabs(uuid);
            // Slabs are moved only when the player's stored slabs are all empty and the tablet
            // holds at least one, so stored slabs are never overwritten. The tablet's list is then
            // cleared, so the slabs are not duplicated.
            if (allEmpty(slabs) && !allEmpty(getSlabs(tabletStack))) {
                slabs = getSlabs(tabletStack);
                storage.setSlabs(uuid, slabs);
                setSlabs(tabletStack, new ArrayList<>());
            }
            // The list from storage.getSlabs must hold at least SLAB_SLOTS entries here, or get(i)
            // throws.
            for (int i = 0; i < SLAB_SLOTS; i++) {
                slabContainer.setItem(i, slabs.get(i));
            }
        }
        // The listener fires on every slot change on both sides, but only the server copy saves a
        // snapshot of all nine stacks.
        slabContainer.addListener(c -> {
            if (serverSide) {
                List<ItemStack> toSave = new ArrayList<>();
                for (int i = 0; i < SLAB_SLOTS; i++) toSave.add(slabContainer.getItem(i));
                PlayerStorageData.setPlayerSlabs((ServerLevel) this.player.level(), this.player.getUUID(), toSave);
            }
        });

        // Row 0: slab slots at y=18
        for (int j = 0; j < SLAB_SLOTS; j++) {
            // Slots sit 18 pixels apart starting at x=8, so slot j is at 8 + 18j and the ninth is
            // at x=152.
            addSlot(new SlabSlot(slabContainer, j, 8 + j * 18, 18));
        }
        // Rows 1-3: player inventory at y=50/68/86
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // The inventory index j + 9i + 9 skips hotbar slots 0-8; row i=2, column j=8 gives
                // 35, the last main-inventory slot.
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 50 + i * 18));
            }
        }
        // Hotbar at y=108
        for (int j = 0; j < 9; j++) {
            addSlot(new Slot(playerInventory, j, 8 + j * 18, 108));
        }
    }

    private static ItemStack findTablet(Player player) {
        return ItemMaidManager.getTabletInHand(player);
    }

    /**
     * Copies the component list (or nothing if it is absent), pads it with empty stacks and cuts
     * it to nine. Callers therefore always get exactly SLAB_SLOTS entries, in a fresh list
     * separate from the component.
     */
    public static List<ItemStack> getSlabs(ItemStack tablet) {
        List<ItemStack> list = tablet.get(InitDataComponent.MAID_SLABS);
        List<ItemStack> out = new ArrayList<>();
        if (list != null) out.addAll(list);
        while (out.size() < SLAB_SLOTS) out.add(ItemStack.EMPTY);
        return out.subList(0, SLAB_SLOTS);
    }

    /**
     * Stores copies of at most the first nine stacks. An empty list, as passed during the move
     * into storage, leaves an empty list in the component rather than removing it.
     */
    public static void setSlabs(ItemStack tablet, List<ItemStack> slabs) {
        List<ItemStack> trimmed = new ArrayList<>();
        for (int i = 0; i < SLAB_SLOTS && i < slabs.size(); i++) trimmed.add(slabs.get(i).copy());
        tablet.set(InitDataComponent.MAID_SLABS, trimmed);
    }

    @Override
    public void removed(Player playerIn) {
        super.removed(playerIn);
        // On the server, writes the same nine-stack snapshot the listener writes, once more as the
        // menu closes.
        if (!this.player.level().isClientSide) {
            List<ItemStack> slabs = new ArrayList<>();
            for (int i = 0; i < SLAB_SLOTS; i++) slabs.add(slabContainer.getItem(i));
            PlayerStorageData.setPlayerSlabs((ServerLevel) this.player.level(), this.player.getUUID(), slabs);
        }
    }

    private static boolean allEmpty(List<ItemStack> slabs) {
        // Also true for an empty list.
        for (ItemStack s : slabs) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack1 = slot.getItem();
            itemstack = stack1.copy();
            // Slab-row stacks go to the player slots, filled from the hotbar end backward. Player
            // stacks go into the slab row, where SlabSlot.mayPlace rejects anything that is not a
            // smart slab.
            if (index < SLAB_SLOTS) {
                if (!this.moveItemStackTo(stack1, SLAB_SLOTS, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(stack1, 0, SLAB_SLOTS, false)) return ItemStack.EMPTY;
            }
            if (stack1.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            // If nothing moved, returning empty stops the caller's repeat loop.
            if (stack1.getCount() == itemstack.getCount()) return ItemStack.EMPTY;
            slot.onTake(playerIn, stack1);
        }
        return itemstack;
    }

    @Override
    public boolean stillValid(Player playerIn) {
        // Closes the menu as soon as the player no longer holds a tablet in hand.
        return ItemMaidManager.hasTabletInHand(playerIn);
    }

    public Component getTitle() {
        return Component.translatable("screen.tlm_maid_manager.storage");
    }

    private static class SlabSlot extends Slot {
        public SlabSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof ItemSmartSlab;
        }
    }
}
