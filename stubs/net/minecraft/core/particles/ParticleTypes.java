// Stand-in for Minecraft's ParticleTypes (plain host stand-in written from the mod's callers).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
}
