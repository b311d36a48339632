// Stand-in for Minecraft's HolderLookup (plain host stand-in written from the mod's callers).
package net.minecraft.core;

/** Nothing here looks registries up through it; it is passed around as a context. */
public interface HolderLookup {
    interface Provider {
    }
}
