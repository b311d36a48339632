// Stand-in for NeoForge's IKeyConflictContext (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.client.settings;

/** When a key mapping may act. */
public interface IKeyConflictContext {
    boolean isActive();
}
