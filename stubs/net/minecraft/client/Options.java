// Stand-in for Minecraft's Options (plain host stand-in written from the mod's callers).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** The client's settings; here only the registered key mappings. */
public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
