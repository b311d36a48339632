package com.bradazo.tlmmaidmanager.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** 女仆饰品栏（Curios）内容快照，供背包查看使用。 */
public final class CuriosBackpackCompat {

    private CuriosBackpackCompat() {
    }

    /**
     * Copies of every stack in the maid's Curios slots, empty ones included so positions hold.
     * Without Curios the list is empty and no Curios class is loaded.
     */
    public static List<ItemStack> collectCurios(EntityMaid maid) {
        if (!ModList.get().isLoaded("curios")) return new ArrayList<>();
        return CuriosAccess.collect(maid);
    }

    /** Curios types are only resolved once this class loads, after the check above. */
    private static final class CuriosAccess {
        private static List<ItemStack> collect(EntityMaid maid) {
            List<ItemStack> out = new ArrayList<>();
            CuriosApi.getCuriosInventory(maid).ifPresent(handler -> {
                for (ICurioStacksHandler stacksHandler : handler.getCurios().values()) {
                    IDynamicStackHandler stacks = stacksHandler.getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) out.add(stacks.getStackInSlot(i).copy());
                }
            });
            return out;
        }
    }
}
