// Stand-in for the maid mod's AbstractMaidContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * A menu on one maid, found by entity id in the player's level. The player's 36 inventory slots come
 * first; backpack menus add the open part of the maid's inventory after them.
 */
public abstract class AbstractMaidContainer extends AbstractContainerMenu {
    protected static final int PLAYER_SLOTS = 36;
    protected EntityMaid maid;

    public AbstractMaidContainer(MenuType<?> type, int id, Inventory inventory, int entityId) {
        super(type, id);
        this.maid = inventory.player.level().getEntity(entityId) instanceof EntityMaid m ? m : null;
        for (int i = 0; i < PLAYER_SLOTS; i++) {
            addSlot(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 232 : 174 + (i / 9 - 1) * 18));
        }
    }

    /** The maid's backpack slots: as much of her inventory as her backpack type opens. */
    protected void addMaidBackpackSlots() {
        if (maid == null) return;
        Container inv = new HandlerContainer(maid.getMaidInv());
        int n = Math.min(maid.getMaidBackpackType().getAvailableMaxContainerIndex(), inv.getContainerSize());
        for (int i = 0; i < n; i++) addSlot(new Slot(inv, i, 143 + i % 6 * 18, 37 + i / 6 * 18));
    }

    public EntityMaid getMaid() {
        return maid;
    }

    /** The owner, near a living maid. */
    @Override
    public boolean stillValid(Player player) {
        return maid != null && maid.isAlive() && maid.isOwnedBy(player) && maid.distanceTo(player) < 8;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
    }

    /** Shift-click: from the player's slots into the maid's, and back. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < PLAYER_SLOTS ? moveItemStackTo(stack, PLAYER_SLOTS, slots.size(), false)
                : moveItemStackTo(stack, 0, PLAYER_SLOTS, true);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    /** A handler seen as a container, so plain slots can show it. */
    private record HandlerContainer(IItemHandlerModifiable handler) implements Container {
        @Override
        public int getContainerSize() {
            return handler.getSlots();
        }

        @Override
        public boolean isEmpty() {
            for (int i = 0; i < handler.getSlots(); i++) if (!handler.getStackInSlot(i).isEmpty()) return false;
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            ItemStack stack = handler.getStackInSlot(slot);
            ItemStack taken = stack.split(count);
            handler.setStackInSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            return taken;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack stack = handler.getStackInSlot(slot);
            handler.setStackInSlot(slot, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            handler.setStackInSlot(slot, stack);
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < handler.getSlots(); i++) handler.setStackInSlot(i, ItemStack.EMPTY);
        }
    }
}
