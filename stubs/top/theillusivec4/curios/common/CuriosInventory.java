// Curios' per-entity inventory (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * An entity's Curios stacks. They live in memory (worn stacks are changed in place) and are written into
 * the entity's persistent data under "curios:inventory" when a slot changes and at the end of every server
 * tick, so they are saved with the entity and reach the client's copy. A handler is read again from that
 * data whenever the entity's persistent data was replaced (the entity was loaded from NBT).
 */
public final class CuriosInventory implements ICuriosItemHandler {
    private static final String KEY = "curios:inventory";
    private static final Map<LivingEntity, CuriosInventory> LIVE = new WeakHashMap<>();
    private final LivingEntity entity;
    private final CompoundTag source;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    private CuriosInventory(LivingEntity entity, Map<String, Integer> slots) {
        this.entity = entity;
        source = entity.getPersistentData();
        CompoundTag saved = source.getCompound(KEY);
        slots.forEach((id, size) -> {
            Stacks stacks = new Stacks(size);
            if (saved.contains(id, Tag.TAG_COMPOUND)) stacks.deserializeNBT(entity.registryAccess(), saved.getCompound(id));
            curios.put(id, () -> stacks);
        });
    }

    /** The entity's inventory, or null when its type has no slot. */
    public static synchronized CuriosInventory of(LivingEntity entity) {
        Map<String, Integer> slots = CuriosSlots.forEntity(EntityType.getKey(entity.getType()).toString());
        if (slots.isEmpty()) return null;
        CuriosInventory inv = LIVE.get(entity);
        if (inv == null || inv.source != entity.getPersistentData()) LIVE.put(entity, inv = new CuriosInventory(entity, slots));
        return inv;
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return curios;
    }

    @Override
    public boolean equip(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getStacks().getSlots()) return false;
        TriState result = NeoForge.EVENT_BUS.post(
                new CurioCanEquipEvent(stack, new SlotContext(identifier, entity, index))).getEquipResult();
        if (result == TriState.FALSE || result == TriState.DEFAULT && !CuriosSlots.inSlotTag(identifier, stack)) return false;
        handler.getStacks().setStackInSlot(index, stack);
        return true;
    }

    private void save() {
        if (entity.getPersistentData() != source) return;
        CompoundTag all = new CompoundTag();
        curios.forEach((id, h) -> all.put(id, ((Stacks) h.getStacks()).serializeNBT(entity.registryAccess())));
        source.put(KEY, all);
    }

    /** End of a server tick: server-side inventories write their stacks into their entity's data. */
    public static synchronized void onServerTick(ServerTickEvent.Post event) {
        LIVE.values().removeIf(inv -> inv.entity.isRemoved());
        for (CuriosInventory inv : LIVE.values()) if (!inv.entity.level().isClientSide) inv.save();
    }

    private final class Stacks extends ItemStackHandler implements IDynamicStackHandler {
        Stacks(int size) {
            super(size);
        }

        @Override
        protected void onContentsChanged(int slot) {
            save();
        }
    }
}
