// Stand-in for Minecraft's RegistryAccess (plain host stand-in written from the mod's callers).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
