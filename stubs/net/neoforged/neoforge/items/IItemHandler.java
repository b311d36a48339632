// Stand-in for NeoForge's IItemHandler (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
