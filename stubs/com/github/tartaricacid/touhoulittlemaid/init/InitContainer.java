// Stand-in for the maid mod's menu registration (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.BigBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.CraftingTableBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EmptyBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EnderChestBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.FurnaceBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.MiddleBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.SmallBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.TankBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers each container's own static MenuType. */
public final class InitContainer {
    public static final DeferredRegister<MenuType<?>> CONTAINER_TYPE = DeferredRegister.create(Registries.MENU, "touhou_little_maid");

    static {
        CONTAINER_TYPE.register("empty_backpack_container", () -> EmptyBackpackContainer.TYPE);
        CONTAINER_TYPE.register("small_backpack_container", () -> SmallBackpackContainer.TYPE);
        CONTAINER_TYPE.register("middle_backpack_container", () -> MiddleBackpackContainer.TYPE);
        CONTAINER_TYPE.register("big_backpack_container", () -> BigBackpackContainer.TYPE);
        CONTAINER_TYPE.register("ender_chest_backpack_container", () -> EnderChestBackpackContainer.TYPE);
        CONTAINER_TYPE.register("furnace_backpack_container", () -> FurnaceBackpackContainer.TYPE);
        CONTAINER_TYPE.register("crafting_table_backpack_container", () -> CraftingTableBackpackContainer.TYPE);
        CONTAINER_TYPE.register("tank_backpack_container", () -> TankBackpackContainer.TYPE);
        CONTAINER_TYPE.register("task_config_container", () -> TaskConfigContainer.TYPE);
    }

    private InitContainer() {
    }
}
