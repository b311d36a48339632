// Stand-in for the maid mod's CuriosButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.compat.curios.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The tab that shows a maid's Curios slots; it sits just below the bauble tab given the same position. */
public class CuriosButton extends Button {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/bauble_button.png");
    private final boolean open;

    public CuriosButton(int x, int y, boolean open, Button.OnPress onPress) {
        super(Button.builder(Component.empty(), onPress).pos(x, y + 26).size(25, 26));
        this.open = open;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, getX(), getY(), 108, open ? height : 0, width, height, 256, 256);
    }
}
