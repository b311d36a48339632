/*
 * A 24×26 side-tab button that runs the OnPress given by its creator. It always draws a 16×16
 * icon, draws its background texture only while inactive, and shows a two-line tooltip only while
 * active and hovered.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 精确任务时间表独立 tab 按钮。使用两张图：
 * <ul>
 *   <li>{@code maid_gui_side.png}：未激活时的背景</li>
 *   <li>{@code precise_tab.png}：16x16 图标</li>
 * </ul>
 */
public class PreciseTabButton extends Button implements ITooltipButton {

    private static final ResourceLocation SIDE = ResourceLocation.fromNamespaceAndPath(
            "tlm_maid_manager", "textures/gui/maid_gui_side.png");
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "tlm_maid_manager", "textures/gui/precise_tab.png");

    /**
     * The tooltip has two lines, a title and a description, both from translation keys.
     */
    private final List<Component> tooltips = List.of(
            Component.translatable("gui.tlm_maid_manager.button.precise_schedule"),
            Component.translatable("gui.tlm_maid_manager.button.precise_schedule.desc")
    );

    public PreciseTabButton(int x, int y, Button.OnPress onPress) {
        super(Button.builder(Component.empty(), onPress).pos(x, y).size(24, 26));
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        RenderSystem.enableDepthTest();
        // 未激活时画侧边背景
        if (!active) {
            // The side-texture region at (182, 21) is drawn only while the button is inactive; an
            // active tab draws no background of its own.
            graphics.blit(SIDE, this.getX(), this.getY(), 182, 21, width, height, 256, 256);
        }
        // 16x16 图标
        graphics.blit(ICON, this.getX() + 4, this.getY() + 6, 0, 0, 16, 16, 16, 16);
    }

    @Override
    public boolean isTooltipHovered() {
        // An inactive tab never shows its tooltip.
        return this.active && this.isHovered();
    }

    @Override
    public void renderTooltip(GuiGraphics graphics, Minecraft mc, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        graphics.renderComponentTooltip(font, tooltips, mouseX, mouseY);
    }
}
