// Stand-in for the maid mod's BigBackpackContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A maid's main GUI with the big backpack. */
public class BigBackpackContainer extends AbstractMaidContainer {
    public static final MenuType<BigBackpackContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new BigBackpackContainer(id, inv, buf.readInt()));

    public BigBackpackContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        addMaidBackpackSlots();
    }
}
