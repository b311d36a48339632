// Stand-in for the maid mod's TouhouImageButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A textured button: the sprite at (u, v), moved down by yDiff while hovered. */
public class TouhouImageButton extends Button {
    private final int u;
    private final int v;
    private final int yDiff;
    private final ResourceLocation texture;

    public TouhouImageButton(int x, int y, int width, int height, int u, int v, int yDiff, ResourceLocation texture, Button.OnPress onPress) {
        super(Button.builder(Component.empty(), onPress).pos(x, y).size(width, height));
        this.u = u;
        this.v = v;
        this.yDiff = yDiff;
        this.texture = texture;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(texture, getX(), getY(), u, isHovered() ? v + yDiff : v, width, height, 256, 256);
    }
}
