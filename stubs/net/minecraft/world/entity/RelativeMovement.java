// Stand-in for Minecraft's RelativeMovement (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
