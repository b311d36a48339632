// Stand-in for the maid mod's ITooltipButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** A button of a maid GUI whose tooltip the GUI draws after everything else, while it is hovered. */
public interface ITooltipButton {
    boolean isTooltipHovered();

    void renderTooltip(GuiGraphics graphics, Minecraft mc, int mouseX, int mouseY);
}
