// Stand-in for Minecraft's StringWidget (plain host stand-in written from the mod's callers).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A text label; it takes no clicks. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private boolean alignLeft;

    public StringWidget(int width, int height, Component message, Font font) {
        super(0, 0, width, height, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget alignLeft() {
        alignLeft = true;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = alignLeft ? getX() : getX() + (width - font.width(getMessage())) / 2;
        guiGraphics.drawString(font, getMessage(), x, getY() + (height - font.lineHeight) / 2, 0xFFFFFF);
    }
}
