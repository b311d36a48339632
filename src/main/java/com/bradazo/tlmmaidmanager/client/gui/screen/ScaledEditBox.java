/*
 * An EditBox drawn through a scaled pose, so its text, border and cursor all grow or shrink by one
 * factor. It renders at getX() * scale on screen, and every mouse position is divided by scale
 * before the base EditBox tests it.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * 缩放输入框。把整框按比例缩放渲染。
 *
 * <p>背景边框与光标等装饰一并被缩放。鼠标判定将屏幕坐标反投影到缩放内部坐标。
 */
public class ScaledEditBox extends EditBox {
    private final float scale;

    public ScaledEditBox(Font font, int x, int y, int width, int height, float scale, Component message) {
        super(font, x, y, width, height, message);
        this.scale = scale;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int ox = getX();
        int oy = getY();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1.0F);
        // The translation is applied after the scale, so it is multiplied by scale and places the
        // box at ox * scale. The small z offset draws it slightly in front.
        guiGraphics.pose().translate(ox, oy, 0.06F);
        // Position is zeroed only while the base class draws at the local origin, and is restored
        // right after.
        setX(0);
        setY(0);
        // Maps the mouse into the box's local space, e.g. scale 0.5, ox 100 and mouseX 60 give (60
        // - 50) / 0.5 = 20.
        super.renderWidget(guiGraphics, (int) ((mouseX - ox * scale) / scale),
                (int) ((mouseY - oy * scale) / scale), partialTick);
        setX(ox);
        setY(oy);
        guiGraphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unscaled coordinates, where super finds the box at its real position: the box's
        // on-screen left edge, getX()*scale, maps to getX().
        double lx = mouseX / scale;
        double ly = mouseY / scale;
        return super.mouseClicked(lx, ly, button);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Uses the same unscaling as mouseClicked, e.g. at scale 0.5 a screen x of 60 becomes 120,
        // which is inside a box at getX() = 100 that is at least 21 px wide.
        double lx = mouseX / scale;
        double ly = mouseY / scale;
        return super.isMouseOver(lx, ly);
    }
}
