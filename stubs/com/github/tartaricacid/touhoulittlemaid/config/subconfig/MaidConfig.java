// Stand-in for the maid mod's MaidConfig (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.config.subconfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MaidConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /** How far a maid not in home mode may stray. */
    public static final ModConfigSpec.IntValue MAID_NON_HOME_RANGE = BUILDER.defineInRange("MaidNonHomeRange", 32, 3, 512);
    public static final ModConfigSpec SPEC = BUILDER.build();

    private MaidConfig() {
    }
}
