// Stand-in for the maid mod's TouhouStateSwitchButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StateSwitchingButton;
import net.minecraft.resources.ResourceLocation;

/** An on/off button drawn from a texture: on moves the sprite right by xDiff, hover moves it down by yDiff. */
public class TouhouStateSwitchButton extends StateSwitchingButton {
    protected ResourceLocation resourceLocation;
    private int u;
    private int v;
    private int xDiff;
    private int yDiff;

    public TouhouStateSwitchButton(int x, int y, int width, int height, boolean state) {
        super(x, y, width, height, state);
    }

    public void initTextureValues(int u, int v, int xDiff, int yDiff, ResourceLocation texture) {
        this.u = u;
        this.v = v;
        this.xDiff = xDiff;
        this.yDiff = yDiff;
        this.resourceLocation = texture;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(resourceLocation, getX(), getY(), isStateTriggered ? u + xDiff : u, isHovered() ? v + yDiff : v, width, height);
    }
}
