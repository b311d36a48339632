// Stand-in for Minecraft's ParticleOptions (plain host stand-in written from the mod's callers).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
