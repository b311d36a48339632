// Stand-in for the maid mod's MiddleBackpackContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A maid's main GUI with the middle backpack. */
public class MiddleBackpackContainer extends AbstractMaidContainer {
    public static final MenuType<MiddleBackpackContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new MiddleBackpackContainer(id, inv, buf.readInt()));

    public MiddleBackpackContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        addMaidBackpackSlots();
    }
}
