// Stand-in for NeoForge's TranslatableEnum (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

/** An enum whose constants have display names (the config screen shows them). */
public interface TranslatableEnum {
    Component getTranslatedName();
}
