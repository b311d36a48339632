// Stand-in for the maid mod's ItemSmartSlab (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.item;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A slab a maid can be stored in: her saved data goes into the stack's MAID_INFO. */
public class ItemSmartSlab extends Item {
    public ItemSmartSlab() {
        super(new Item.Properties().stacksTo(1));
    }

    public static void storeMaidData(ItemStack slab, EntityMaid maid) {
        slab.set(InitDataComponent.MAID_INFO, CustomData.of(maid.saveWithoutId(new CompoundTag())));
    }
}
