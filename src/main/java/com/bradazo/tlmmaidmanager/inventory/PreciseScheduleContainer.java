/*
 * Defines a menu tied to one maid that adds no slots of its own. The server opens it through the
 * MenuProvider that create returns. The client rebuilds it through TYPE, which reads the maid's
 * entity id from the open packet. Shift-clicking does nothing.
 */
package com.bradazo.tlmmaidmanager.inventory;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.bradazo.tlmmaidmanager.init.InitContainer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

public class PreciseScheduleContainer extends AbstractMaidContainer {
    /**
     * The client factory expects the opening data to begin with the maid's entity id as an int;
     * the id is read once and passed on to the base maid container.
     */
    public static final MenuType<PreciseScheduleContainer> TYPE = IMenuTypeExtension.create(
            (windowId, inv, data) -> new PreciseScheduleContainer(windowId, inv, data.readInt()));

    public PreciseScheduleContainer(int id, Inventory inventory, int entityId) {
        super(InitContainer.PRECISE_SCHEDULE_CONTAINER.get(), id, inventory, entityId);
    }

    public static MenuProvider create(final int entityId) {
        return new MenuProvider() {
            public Component getDisplayName() {
                return Component.translatable("screen.tlm_maid_manager.precise_schedule");
            }

            public AbstractContainerMenu createMenu(int index, Inventory playerInventory, Player player) {
                return new PreciseScheduleContainer(index, playerInventory, entityId);
            }

            // Returning false tells NeoForge not to close the client's current container screen
            // when this menu opens.
            public boolean shouldTriggerClientSideContainerClosingOnOpen() {
                return false;
            }
        };
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        // Returning the empty stack ends the vanilla quick-move loop at once, so shift-click moves
        // nothing.
        return ItemStack.EMPTY;
    }
}
