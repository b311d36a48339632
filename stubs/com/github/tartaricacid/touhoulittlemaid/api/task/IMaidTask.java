// Stand-in for the maid mod's IMaidTask (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** A job a maid can be set to; TaskManager holds them by uid. */
public interface IMaidTask {
    ResourceLocation getUid();

    default MutableComponent getName() {
        return Component.translatable("task." + getUid().getNamespace() + "." + getUid().getPath());
    }

    /** Whether the maid can take this task now. */
    default boolean isEnable(EntityMaid maid) {
        return true;
    }

    /** Hidden tasks are left out of the task list. */
    default boolean isHidden(EntityMaid maid) {
        return false;
    }
}
