/*
 * Decides whether a maid manager tablet may go into the Curios "tablet" slot, and finds the tablet
 * a living entity wears there. A tablet counts only if its AUGMENTS data component holds a stack
 * whose item is an ItemSatchel; hasSatchel is that one shared test, used by both the equip event
 * and the lookup. The lookup returns ItemStack.EMPTY instead of null whenever a step fails.
 */
package com.bradazo.tlmmaidmanager.compat.curios;

import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.item.ItemSatchel;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosTabletIntegration {

    public static final String TABLET_SLOT = "tablet";

    private CuriosTabletIntegration() {}

    public static boolean hasSatchel(ItemStack tablet) {
        if (tablet.isEmpty()) return false;
        // A tablet with no AUGMENTS component reads as an empty list, so it returns false.
        List<ItemStack> augments = tablet.getOrDefault(InitDataComponent.AUGMENTS, List.of());
        for (ItemStack augment : augments) {
            if (augment.getItem() instanceof ItemSatchel) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onCanEquip(CurioCanEquipEvent event) {
        ItemStack stack = event.getStack();
        if (!(stack.getItem() instanceof ItemMaidManager)) return;
        if (!TABLET_SLOT.equals(event.getSlotContext().identifier())) return;
        // FALSE forbids the equip, so a tablet without a satchel can never be placed in this slot
        // through Curios.
        event.setEquipResult(hasSatchel(stack) ? TriState.TRUE : TriState.FALSE);
    }

    public static ItemStack getTabletFromCurios(LivingEntity entity) {
        // An entity with no Curios inventory, or one with no tablet slot, yields EMPTY.
        Optional<ICuriosItemHandler> handlerOpt = CuriosApi.getCuriosInventory(entity);
        if (handlerOpt.isEmpty()) return ItemStack.EMPTY;
        ICurioStacksHandler stacksHandler = handlerOpt.get().getCurios().get(TABLET_SLOT);
        if (stacksHandler == null) return ItemStack.EMPTY;
        IDynamicStackHandler stacks = stacksHandler.getStacks();
        if (stacks.getSlots() <= 0) return ItemStack.EMPTY;
        // Only the first stack of the tablet slot is ever looked at.
        ItemStack stack = stacks.getStackInSlot(0);
        if (!(stack.getItem() instanceof ItemMaidManager)) return ItemStack.EMPTY;
        // The satchel test runs again here, so the result is never a tablet without a satchel,
        // however it got into the slot.
        if (!hasSatchel(stack)) return ItemStack.EMPTY;
        return stack;
    }
}
