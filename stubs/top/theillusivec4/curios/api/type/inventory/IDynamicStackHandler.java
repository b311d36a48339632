// Stand-in for Curios' IDynamicStackHandler (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
}
