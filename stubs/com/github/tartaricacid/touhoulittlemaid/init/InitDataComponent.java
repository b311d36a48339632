// Stand-in for the maid mod's InitDataComponent (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.init;

import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitDataComponent {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents("touhou_little_maid");

    /** A maid's saved NBT, on films and filled smart slabs. */
    public static final Supplier<DataComponentType<CustomData>> MAID_INFO = DATA_COMPONENTS.register("maid_info",
            () -> DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC).build());

    private InitDataComponent() {
    }
}
