// Stand-in for Minecraft's I18n (plain host stand-in written from the mod's callers).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {}

    /** The translation of key with args filled in, formatted as Component.translatable does. */
    public static String get(String key, Object... args) { return Component.translatable(key, args).getString(); }
}
