// Stand-in for the maid mod's per-container maid GUIs (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The GUI of each of the maid mod's own containers (every backpack and the task config): the shared frame only. */
public class MaidContainerGui<T extends AbstractMaidContainer> extends AbstractMaidContainerGui<T> {
    public MaidContainerGui(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
