// Stand-in for Mojang's PoseStack (plain host stand-in written from the mod's callers).
package com.mojang.blaze3d.vertex;

/** Nothing is drawn, so only the push/pop balance is kept (an extra pop fails as in the game). */
public class PoseStack {
    private int depth;

    public void pushPose() { depth++; }

    public void popPose() {
        if (depth == 0) throw new IllegalStateException("popPose without pushPose");
        depth--;
    }

    public void translate(float x, float y, float z) {}

    public void scale(float x, float y, float z) {}
}
