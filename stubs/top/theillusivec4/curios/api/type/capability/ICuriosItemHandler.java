// Stand-in for Curios' ICuriosItemHandler (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Slot type id to its stacks. */
    Map<String, ICurioStacksHandler> getCurios();

    /**
     * What the Curios screen does when a stack is put into a slot: posts CurioCanEquipEvent and, unless it
     * answers FALSE (or DEFAULT and the stack is not in the item tag curios:&lt;slot&gt;), puts the stack
     * there. Returns whether it was equipped.
     */
    boolean equip(String identifier, int index, ItemStack stack);
}
