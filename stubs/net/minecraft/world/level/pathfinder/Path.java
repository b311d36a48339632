// Stand-in for Minecraft's Path (plain host stand-in written from the mod's callers).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** Where a mob is walking to (the host does no path finding). */
public record Path(BlockPos target) {
}
