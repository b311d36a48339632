// Stand-in for Minecraft's GameType (plain host stand-in written from the mod's callers).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
