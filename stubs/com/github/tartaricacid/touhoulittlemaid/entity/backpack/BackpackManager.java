// Stand-in for the maid mod's backpack types (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.backpack;

import com.github.tartaricacid.touhoulittlemaid.api.backpack.IMaidBackpack;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.BigBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.CraftingTableBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EmptyBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.EnderChestBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.FurnaceBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.MiddleBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.SmallBackpackContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.backpack.TankBackpackContainer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** The backpack types by id: how many inventory slots each opens and which GUI shows it. */
public final class BackpackManager {
    private static final Map<ResourceLocation, Backpack> BACKPACKS = new LinkedHashMap<>();
    private static final Backpack EMPTY = add("empty", 6, EmptyBackpackContainer::new);

    static {
        add("small_backpack", 12, SmallBackpackContainer::new);
        add("middle_backpack", 24, MiddleBackpackContainer::new);
        add("big_backpack", 36, BigBackpackContainer::new);
        add("crafting_table_backpack", 18, CraftingTableBackpackContainer::new);
        add("furnace_backpack", 18, FurnaceBackpackContainer::new);
        add("tank", 18, TankBackpackContainer::new);
        add("ender_chest_backpack", 6, EnderChestBackpackContainer::new);
    }

    private BackpackManager() {
    }

    private static Backpack add(String path, int capacity, ContainerFactory factory) {
        Backpack b = new Backpack(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", path), capacity, factory);
        BACKPACKS.put(b.id(), b);
        return b;
    }

    public static IMaidBackpack getEmptyBackpack() {
        return EMPTY;
    }

    public static Optional<IMaidBackpack> findBackpack(ResourceLocation id) {
        return Optional.ofNullable(BACKPACKS.get(id));
    }

    /** The backpack GUI of this type for the maid with that entity id. */
    public static AbstractMaidContainer createContainer(IMaidBackpack backpack, int id, Inventory inventory, int entityId) {
        return (backpack instanceof Backpack b ? b.factory() : EMPTY.factory()).create(id, inventory, entityId);
    }

    public interface ContainerFactory {
        AbstractMaidContainer create(int id, Inventory inventory, int entityId);
    }

    private record Backpack(ResourceLocation id, int capacity, ContainerFactory factory) implements IMaidBackpack {
        @Override
        public ResourceLocation getId() {
            return id;
        }

        @Override
        public int getAvailableMaxContainerIndex() {
            return capacity;
        }
    }
}
