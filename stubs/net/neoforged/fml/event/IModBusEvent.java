// Stand-in for FML's IModBusEvent (plain host stand-in written from the mod's callers).
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
