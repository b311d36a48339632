package com.bradazo.tlmmaidmanager.inventory;

import com.bradazo.tlmmaidmanager.init.InitContainer;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.item.ItemTabletAugment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * Menu with nine augment slots read from and written back to the held tablet's AUGMENTS, placed
 * above the player inventory and hotbar like the storage menu.
 */
public class TabletAugmentContainer extends AbstractContainerMenu {
    /** The AUGMENTS component syncs at most nine stacks. */
    public static final int AUGMENT_SLOTS = 9;
    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 132;

    public static final MenuType<TabletAugmentContainer> TYPE = IMenuTypeExtension.create(
            (windowId, playerInv, data) -> new TabletAugmentContainer(windowId, playerInv));

    private final Player player;
    private final ItemStack tabletStack;
    private final SimpleContainer augmentContainer = new SimpleContainer(AUGMENT_SLOTS);

    public TabletAugmentContainer(int containerId, Inventory playerInventory) {
        super(InitContainer.TABLET_AUGMENT_CONTAINER.get(), containerId);
        this.player = playerInventory.player;
        this.tabletStack = ItemMaidManager.getTabletInHand(this.player);
        // Augments are read only on the server; the client container is filled by menu sync.
        boolean serverSide = !this.player.level().isClientSide;
        if (serverSide) {
            List<ItemStack> augments = tabletStack.getOrDefault(InitDataComponent.AUGMENTS, List.of());
            for (int i = 0; i < AUGMENT_SLOTS && i < augments.size(); i++) {
                augmentContainer.setItem(i, augments.get(i));
            }
        }
        augmentContainer.addListener(c -> {
            if (serverSide) saveToTablet();
        });

        for (int j = 0; j < AUGMENT_SLOTS; j++) {
            addSlot(new AugmentSlot(augmentContainer, j, 8 + j * 18, 18));
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 50 + i * 18));
            }
        }
        for (int j = 0; j < 9; j++) {
            addSlot(new Slot(playerInventory, j, 8 + j * 18, 108));
        }
    }

    /** The nine stacks go back as a new list, so the tablet stores a component update. */
    private void saveToTablet() {
        List<ItemStack> augments = new ArrayList<>();
        for (int i = 0; i < AUGMENT_SLOTS; i++) augments.add(augmentContainer.getItem(i));
        tabletStack.set(InitDataComponent.AUGMENTS, augments);
    }

    @Override
    public void removed(Player playerIn) {
        super.removed(playerIn);
        if (!this.player.level().isClientSide) saveToTablet();
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack1 = slot.getItem();
            itemstack = stack1.copy();
            // Augment slots move to player slots; player slots move into augment slots, where
            // AugmentSlot.mayPlace still applies.
            if (index < AUGMENT_SLOTS) {
                if (!this.moveItemStackTo(stack1, AUGMENT_SLOTS, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(stack1, 0, AUGMENT_SLOTS, false)) return ItemStack.EMPTY;
            }
            if (stack1.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack1.getCount() == itemstack.getCount()) return ItemStack.EMPTY;
            slot.onTake(playerIn, stack1);
        }
        return itemstack;
    }

    @Override
    public boolean stillValid(Player playerIn) {
        return ItemMaidManager.hasTabletInHand(playerIn);
    }

    /**
     * Augment slot that accepts only tablet augments.
     */
    private static class AugmentSlot extends Slot {
        public AugmentSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof ItemTabletAugment;
        }
    }
}
