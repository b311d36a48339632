// Stand-in for NeoForge's ClientPlayerNetworkEvent (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired on the game bus by the client: LoggingIn once it has joined a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {}
}
