// Stand-in for Minecraft's CriterionTrigger (plain host stand-in written from the mod's callers).
package net.minecraft.advancements;

public interface CriterionTrigger<T> {
}
