// Stand-in for Curios' CurioCanEquipEvent (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.api.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.SlotContext;

/** Posted before a stack goes into a slot: FALSE refuses, TRUE allows, DEFAULT leaves it to the slot's item tag. */
public class CurioCanEquipEvent extends LivingEvent {
    private final ItemStack stack;
    private final SlotContext slotContext;
    private TriState equipResult = TriState.DEFAULT;

    public CurioCanEquipEvent(ItemStack stack, SlotContext slotContext) {
        super(slotContext.entity());
        this.stack = stack;
        this.slotContext = slotContext;
    }

    public ItemStack getStack() {
        return stack;
    }

    public SlotContext getSlotContext() {
        return slotContext;
    }

    public void setEquipResult(TriState result) {
        equipResult = result;
    }

    public TriState getEquipResult() {
        return equipResult;
    }
}
