// Stand-in for the maid mod's CraftingTableBackpackContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A maid's main GUI with the crafting table backpack. */
public class CraftingTableBackpackContainer extends AbstractMaidContainer {
    public static final MenuType<CraftingTableBackpackContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new CraftingTableBackpackContainer(id, inv, buf.readInt()));

    public CraftingTableBackpackContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        addMaidBackpackSlots();
    }
}
