package com.bradazo.tlmmaidmanager.client.util;

import net.minecraft.network.chat.Component;

/** Localized display names for dimension ids, falling back to the raw id. */
public final class DimensionNames {

    private DimensionNames() {}

    /**
     * Null or empty ids give an empty component instead of a "dimension." key.
     */
    public static Component component(String dimensionId) {
        if (dimensionId == null || dimensionId.isEmpty()) {
            return Component.empty();
        }
        // Colons become dots in the key, so "minecraft:overworld" looks up
        // "dimension.minecraft.overworld" and shows the raw id if no translation exists.
        return Component.translatableWithFallback("dimension." + dimensionId.replace(':', '.'), dimensionId);
    }
}
