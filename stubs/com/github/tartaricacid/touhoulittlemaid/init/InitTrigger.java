// Stand-in for the maid mod's InitTrigger (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import java.util.function.Supplier;
import net.minecraft.advancements.CriterionTrigger;

public final class InitTrigger {
    private static final MaidEventTrigger MAID_EVENT_TRIGGER = new MaidEventTrigger();
    /** The host has no trigger registry, so this is the one instance itself. */
    public static final Supplier<CriterionTrigger<?>> MAID_EVENT = () -> MAID_EVENT_TRIGGER;

    private InitTrigger() {
    }
}
