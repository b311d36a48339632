// Stand-in for Minecraft's ChunkSource (plain host stand-in written from the mod's callers).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract boolean hasChunk(int x, int z);
}
