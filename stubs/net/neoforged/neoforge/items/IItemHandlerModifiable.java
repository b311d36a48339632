// Stand-in for NeoForge's IItemHandlerModifiable (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
