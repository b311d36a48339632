// Stand-in for the maid mod's client-side mod class (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.MaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.BigBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.CraftingTableBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EmptyBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EnderChestBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.FurnaceBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.MiddleBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.SmallBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.TankBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The maid mod on the client: a GUI for each of its menus. */
@Mod(value = "touhou_little_maid", dist = Dist.CLIENT)
public class TouhouLittleMaidClient {
    public TouhouLittleMaidClient(IEventBus modBus) {
        modBus.addListener(TouhouLittleMaidClient::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // Each container here opens the same frame-only MaidContainerGui, unlike the maid mod,
        // whose backpack and task-config menus each have their own screen drawing their own slots
        // and controls.
        event.register(EmptyBackpackContainer.TYPE, MaidContainerGui<EmptyBackpackContainer>::new);
        event.register(SmallBackpackContainer.TYPE, MaidContainerGui<SmallBackpackContainer>::new);
        event.register(MiddleBackpackContainer.TYPE, MaidContainerGui<MiddleBackpackContainer>::new);
        event.register(BigBackpackContainer.TYPE, MaidContainerGui<BigBackpackContainer>::new);
        event.register(EnderChestBackpackContainer.TYPE, MaidContainerGui<EnderChestBackpackContainer>::new);
        event.register(FurnaceBackpackContainer.TYPE, MaidContainerGui<FurnaceBackpackContainer>::new);
        event.register(CraftingTableBackpackContainer.TYPE, MaidContainerGui<CraftingTableBackpackContainer>::new);
        event.register(TankBackpackContainer.TYPE, MaidContainerGui<TankBackpackContainer>::new);
        event.register(TaskConfigContainer.TYPE, MaidContainerGui<TaskConfigContainer>::new);
    }
}
