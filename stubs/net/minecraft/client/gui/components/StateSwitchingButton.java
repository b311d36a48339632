// Stand-in for Minecraft's StateSwitchingButton (plain host stand-in written from the mod's callers).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** An on/off widget; subclasses decide what a click does. */
public class StateSwitchingButton extends AbstractWidget {
    protected boolean isStateTriggered;

    public StateSwitchingButton(int x, int y, int width, int height, boolean initialState) {
        super(x, y, width, height, Component.empty());
        this.isStateTriggered = initialState;
    }

    public void setStateTriggered(boolean triggered) { this.isStateTriggered = triggered; }

    public boolean isStateTriggered() { return isStateTriggered; }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}
}
