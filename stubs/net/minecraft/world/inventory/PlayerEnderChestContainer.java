// Stand-in for Minecraft's PlayerEnderChestContainer (plain host stand-in written from the mod's callers).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
