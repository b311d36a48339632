// Stand-in for Minecraft's EntityDataAccessor (plain host stand-in written from the mod's callers).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
