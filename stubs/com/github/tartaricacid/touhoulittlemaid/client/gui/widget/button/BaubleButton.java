// Stand-in for the maid mod's BaubleButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The tab that switches a maid GUI between her backpack and her bauble slots. */
public class BaubleButton extends Button {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/bauble_button.png");
    private final boolean open;

    public BaubleButton(int x, int y, boolean open, Button.OnPress onPress) {
        super(Button.builder(Component.empty(), onPress).pos(x, y).size(25, 26));
        this.open = open;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, getX(), getY(), 0, open ? height : 0, width, height, 256, 256);
    }
}
