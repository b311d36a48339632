/*
 * Client screen for the slab storage menu, sized from TabletStorageContainer's constants. Its two
 * static helpers are shared with TabletAugmentScreen: renderPanel paints the background from
 * whatever slots the menu holds, and closeOnTabletKey turns the tablet key into a close before the
 * default key handling sees it.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;
import com.bradazo.tlmmaidmanager.inventory.TabletStorageContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 平板存储界面：上排 9 个石板槽，下方玩家背包与快捷栏
 */
@OnlyIn(Dist.CLIENT)
public class TabletStorageScreen extends AbstractContainerScreen<TabletStorageContainer> {

    public TabletStorageScreen(TabletStorageContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = TabletStorageContainer.IMAGE_WIDTH;
        this.imageHeight = TabletStorageContainer.IMAGE_HEIGHT;
        // The player inventory label sits just above its first row (y = 50).
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        renderPanel(graphics, menu, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return closeOnTabletKey(this, keyCode) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** A plain grey panel with a darker square behind each slot. */
    static void renderPanel(GuiGraphics graphics, AbstractContainerMenu menu, int left, int top, int width, int height) {
        // The base fill is opaque (alpha FF) and covers the whole image, so the slot squares drawn
        // after it sit on top.
        graphics.fill(left, top, left + width, top + height, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            // Items draw 16 px square at slot.x, slot.y; filling from -1 to +17 gives an 18 px
            // square with a one-pixel rim, e.g. a slot at x 8 fills from left + 7 to left + 25.
            graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, 0xFF8B8B8B);
        }
    }

    /** The tablet key closes the menu, marked so the same press does not reopen the tablet. */
    static boolean closeOnTabletKey(AbstractContainerScreen<?> screen, int keyCode) {
        // Returning false lets the caller go on to the default key handler.
        if (!InitKeyMapping.isOpenTabletKey(keyCode)) return false;
        InitKeyMapping.markTabletKeyClose();
        screen.onClose();
        return true;
    }
}
