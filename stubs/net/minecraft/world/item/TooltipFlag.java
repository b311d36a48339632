// Stand-in for Minecraft's TooltipFlag (plain host stand-in written from the mod's callers).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
