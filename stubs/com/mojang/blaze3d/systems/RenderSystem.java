// Stand-in for Mojang's RenderSystem (plain host stand-in written from the mod's callers).
package com.mojang.blaze3d.systems;

/** Nothing is rendered here, so the render state switches do nothing. */
public class RenderSystem {
    public static void enableBlend() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}
}
