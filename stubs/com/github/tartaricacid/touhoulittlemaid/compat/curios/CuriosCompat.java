// Stand-in for the maid mod's CuriosCompat (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.compat.curios;

import net.neoforged.fml.ModList;

public final class CuriosCompat {
    private CuriosCompat() {
    }

    /** Whether the Curios slots are there (the mod is present). */
    public static boolean isLoadedOrEnable() {
        return ModList.get().isLoaded("curios");
    }
}
