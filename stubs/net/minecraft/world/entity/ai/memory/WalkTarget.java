// Stand-in for Minecraft's WalkTarget (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public record WalkTarget(BlockPos target, float speedModifier, int closeEnoughDist) {
}
