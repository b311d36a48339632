// Stand-in for the maid mod's TaskConfigContainer (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.task;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** The task configuration tab (tab 1) of a maid's GUI: no maid slots. */
public class TaskConfigContainer extends AbstractMaidContainer {
    public static final MenuType<TaskConfigContainer> TYPE =
            IMenuTypeExtension.create((id, inv, buf) -> new TaskConfigContainer(id, inv, buf.readInt()));

    public TaskConfigContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
    }
}
