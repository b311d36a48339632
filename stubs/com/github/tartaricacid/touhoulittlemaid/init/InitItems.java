// Stand-in for the maid mod's InitItems (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.item.ItemSmartSlab;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("touhou_little_maid");

    /** Holds a maid's saved data in InitDataComponent.MAID_INFO. */
    public static final Supplier<Item> FILM = ITEMS.register("film", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> SMART_SLAB_EMPTY = ITEMS.register("smart_slab_empty", ItemSmartSlab::new);
    public static final Supplier<Item> SMART_SLAB_HAS_MAID = ITEMS.register("smart_slab_has_maid", ItemSmartSlab::new);

    private InitItems() {
    }
}
