// Stand-in for Curios' SlotContext (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** A slot: its type id, the wearing entity and the index within that slot type. */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}
