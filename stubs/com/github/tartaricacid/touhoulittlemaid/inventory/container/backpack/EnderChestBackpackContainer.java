// Stand-in for the maid mod's EnderChestBackpackContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A maid's main GUI with the ender chest backpack. */
public class EnderChestBackpackContainer extends AbstractMaidContainer {
    public static final MenuType<EnderChestBackpackContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new EnderChestBackpackContainer(id, inv, buf.readInt()));

    public EnderChestBackpackContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        addMaidBackpackSlots();
    }
}
