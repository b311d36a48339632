// Stand-in for NeoForge's NeoForge class (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game event bus (the real event bus library). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
