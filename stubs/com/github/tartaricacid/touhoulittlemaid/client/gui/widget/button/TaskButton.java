// Stand-in for the maid mod's TaskButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;

/** One row of a task list: the task's name (the button's message) on a textured row, grey when the task can't be enabled. */
public class TaskButton extends Button {
    private final boolean enable;
    private final int u;
    private final int v;
    private final int yDiff;
    private final ResourceLocation texture;
    private final int textureWidth;
    private final int textureHeight;

    public TaskButton(IMaidTask task, boolean enable, int x, int y, int width, int height, int u, int v, int yDiff,
                      ResourceLocation texture, int textureWidth, int textureHeight, Button.OnPress onPress) {
        super(Button.builder(task.getName(), onPress).pos(x, y).size(width, height));
        this.enable = enable;
        this.u = u;
        this.v = v;
        this.yDiff = yDiff;
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(texture, getX(), getY(), u, isHovered() ? v + yDiff : v, width, height, textureWidth, textureHeight);
        graphics.drawString(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + (height - 8) / 2, enable ? 0x333333 : 0x999999, false);
    }
}
