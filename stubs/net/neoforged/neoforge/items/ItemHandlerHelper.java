// Stand-in for NeoForge's ItemHandlerHelper (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Into the inventory, the rest dropped at the player's feet. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        player.getInventory().placeItemBackInInventory(stack);
    }
}
