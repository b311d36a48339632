// Stand-in for the maid mod's IMaidBackpack (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.backpack;

import net.minecraft.resources.ResourceLocation;

/** A backpack type: its id and how many slots of the maid's inventory it opens. */
public interface IMaidBackpack {
    ResourceLocation getId();

    int getAvailableMaxContainerIndex();
}
