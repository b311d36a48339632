/*
 * Client screen for the augment menu: it takes its size from TabletAugmentContainer's constants
 * and hands drawing and the tablet-key close to TabletStorageScreen's static helpers, so both
 * tablet menus look and close alike.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.bradazo.tlmmaidmanager.inventory.TabletAugmentContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 平板增强界面：上排 9 个增强槽，绘制方式同存储界面
 */
@OnlyIn(Dist.CLIENT)
public class TabletAugmentScreen extends AbstractContainerScreen<TabletAugmentContainer> {

    public TabletAugmentScreen(TabletAugmentContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = TabletAugmentContainer.IMAGE_WIDTH;
        this.imageHeight = TabletAugmentContainer.IMAGE_HEIGHT;
        // With the 132 px height this gives 38, just above the first player inventory row at y 50.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        TabletStorageScreen.renderPanel(graphics, menu, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The tablet key is consumed first; any other key falls through to the default container
        // handling.
        return TabletStorageScreen.closeOnTabletKey(this, keyCode) || super.keyPressed(keyCode, scanCode, modifiers);
    }
}
