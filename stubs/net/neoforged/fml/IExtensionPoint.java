// Stand-in for FML's IExtensionPoint (plain host stand-in written from the mod's callers).
package net.neoforged.fml;

public interface IExtensionPoint {
}
