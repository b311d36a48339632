// Stand-in for Minecraft's ContainerListener (plain host stand-in written from the mod's callers).
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
