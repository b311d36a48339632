// Stand-in for Minecraft's Position (plain host stand-in written from the mod's callers).
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
