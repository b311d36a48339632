// Stand-in for Sable's SubLevel (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel;

public abstract class SubLevel {
}
