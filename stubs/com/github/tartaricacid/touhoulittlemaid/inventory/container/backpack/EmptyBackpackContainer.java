// Stand-in for the maid mod's EmptyBackpackContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A maid's main GUI with no backpack: the six base slots. */
public class EmptyBackpackContainer extends AbstractMaidContainer {
    public static final MenuType<EmptyBackpackContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new EmptyBackpackContainer(id, inv, buf.readInt()));

    public EmptyBackpackContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        addMaidBackpackSlots();
    }
}
