/*
 * Dialog for choosing a maid to send to a work block. On init it asks the server for a fresh maid
 * list. Each tick it rebuilds the visible list from ClientMaidData, keeping maids with distance >=
 * 0 that are alive and not film. Up to four rows are drawn from scrollOffset. Clicking a row sends
 * a teleport request with the maid's UUID, the dimension captured at construction and the block
 * position, then closes the dialog.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;
import com.bradazo.tlmmaidmanager.client.util.DimensionNames;
import com.bradazo.tlmmaidmanager.network.message.RefreshMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 女仆选择子界面，弹出后从在线女仆列表中选择一个女仆。
 * <p>
 * 选择后发送 TeleportMaidToWorkBlockPacket 到服务端，包含工位方块坐标。
 */
public class MaidSelectForWorkBlockScreen extends Screen {

    private static final ResourceLocation PANEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad_work_block_dialog.png");
    private static final ResourceLocation BUTTON_SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    private static final int PANEL_W = 256;
    private static final int PANEL_H = 161;
    private static final int ROW_H = 30;

    /**
     * Captured once at construction and sent unchanged in the teleport request. It is empty if no
     * level was loaded.
     */
    private final String dimension;
    private final BlockPos pos;

    /**
     * Rebuilt on every tick, so it follows ClientMaidData without waiting for the screen to
     * reopen.
     */
    private List<SyncMaidListPacket.MaidData> onlineMaids = new ArrayList<>();
    private int scrollOffset = 0;

    /**
     * 构造女仆选择界面。
     *
     * @param pos 目标工位方块坐标
     */
    public MaidSelectForWorkBlockScreen(BlockPos pos) {
        super(Component.translatable("screen.tlm_maid_manager.maid_select_title"));
        this.pos = pos;
        this.dimension = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.dimension().location().toString() : "";
    }

    /**
     * 通过方块坐标创建女仆选择界面并打开。
     *
     * @param pos 工位方块坐标
     */
    public static void openFromPacket(BlockPos pos) {
        Minecraft.getInstance().setScreen(new MaidSelectForWorkBlockScreen(pos));
    }

    @Override
    protected void init() {
        super.init();
        // The server's reply arrives asynchronously. The immediate refreshMaids uses whatever list
        // is already cached, and tick picks up the new data later.
        PacketDistributor.sendToServer(new RefreshMaidListPacket());
        refreshMaids();
    }

    @Override
    public void tick() {
        super.tick();
        refreshMaids();
    }

    private void refreshMaids() {
        onlineMaids = ClientMaidData.getMaidList().stream()
                .filter(m -> m.distance() >= 0 && m.isAlive() && !m.film())
                .collect(Collectors.toList());
        // A list that shrank pulls the offset back into range (4 rows, as in render).
        scrollOffset = Math.max(0, Math.min(scrollOffset, onlineMaids.size() - 4));
    }

    /**
     * The panel is centred, so the panel position is recomputed from the current screen size on
     * each frame and click.
     */
    private int panelX() { return (this.width - PANEL_W) / 2; }
    private int panelY() { return (this.height - PANEL_H) / 2; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int panelX = panelX();
        int panelY = panelY();

        // Draws the 256x161 panel region from a 256x256 texture.
        g.blit(PANEL_TEXTURE, panelX, panelY, 0f, 0f, PANEL_W, PANEL_H, 256, 256);
        g.drawCenteredString(this.font, this.title, panelX + PANEL_W / 2, panelY + 8, 0xFFFFFF);

        g.fill(panelX + 8, panelY + 20, panelX + PANEL_W - 8, panelY + 21, 0x40000000);

        // The 14x14 close button's hit box must match the one tested in mouseClicked.
        int closeX = panelX + PANEL_W - 18;
        int closeY = panelY + 4;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 14
                && mouseY >= closeY && mouseY < closeY + 14;
        g.blitSprite(closeHover ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, closeX, closeY, 14, 14);
        g.drawCenteredString(this.font, Component.literal("✕"), closeX + 7, closeY + 3, 0xFFFFFF);

        // Rows start 30 px below the panel top. Each is ROW_H tall with a 2 px gap below the
        // highlighted area.
        int listTop = panelY + 30;
        // maxRows 4 is repeated in refreshMaids, mouseClicked and mouseScrolled and must stay equal there.
        int maxRows = 4;

        if (onlineMaids.isEmpty()) {
            Component empty = Component.translatable("screen.tlm_maid_manager.maid_select_empty");
            g.drawString(this.font, empty, panelX + PANEL_W / 2 - this.font.width(empty) / 2, listTop + 20, 0x666666, false);
        }

        for (int i = 0; i < maxRows && i + scrollOffset < onlineMaids.size(); i++) {
            SyncMaidListPacket.MaidData maid = onlineMaids.get(i + scrollOffset);
            int y = listTop + i * ROW_H;

            // Bounds are inclusive on both ends, and mouseClicked uses the same test so hover and
            // click agree.
            boolean hover = mouseX >= panelX + 8 && mouseX <= panelX + PANEL_W - 8 && mouseY >= y && mouseY <= y + ROW_H - 2;
            g.fill(panelX + 8, y, panelX + PANEL_W - 8, y + ROW_H - 2, hover ? 0x44000000 : 0x22000000);

            g.drawString(this.font, maid.name(), panelX + 12, y + 5, 0xFFFFFF, false);

            Component online = Component.translatable("screen.tlm_maid_manager.online");
            g.drawString(this.font, online, panelX + PANEL_W - 12 - this.font.width(online), y + 5, 0x55FF55, false);

            MutableComponent loc = Component.literal(String.format("(%d, %d, %d) ", maid.posX(), maid.posY(), maid.posZ()))
                    .append(DimensionNames.component(maid.dimension()));

            // Looked up again for each row, so the dimension comparison reflects the player's
            // current level.
            String playerDim = Minecraft.getInstance().level != null
                    ? Minecraft.getInstance().level.dimension().location().toString() : null;

            Component dist;
            // The distance is shown only when the dimensions match or either is unknown. Otherwise
            // a "not same dimension" label is shown.
            if (playerDim != null && !maid.dimension().isEmpty() && !maid.dimension().equals(playerDim)) {
                dist = Component.translatable("screen.tlm_maid_manager.not_same_dimension");
            } else {
                dist = Component.literal(maid.distance() + "格");
            }

            loc = loc.append("  ").append(dist);
            g.drawString(this.font, loc, panelX + 12, y + 15, 0x666666, false);
        }

        if (onlineMaids.size() > maxRows) {
            // The thumb height and position scale over a 123 px track. For example, with 10 maids
            // the height is max(16, 4/10*123) = 49, and offset 6 places it 73 px below listTop.
            int barH = Math.max(16, (int) ((float) maxRows / onlineMaids.size() * 123));
            int barY = listTop + (int) ((float) scrollOffset / onlineMaids.size() * 123);
            g.fill(panelX + PANEL_W - 6, barY, panelX + PANEL_W - 4, barY + barH, 0xFF888888);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left clicks are consumed without effect, and this method returns true in every case,
        // so clicks never pass to the parent.
        if (button != 0) return true;

        int panelX = panelX();
        int panelY = panelY();

        int closeX = panelX + PANEL_W - 18;
        int closeY = panelY + 4;
        if (mouseX >= closeX && mouseX < closeX + 14 && mouseY >= closeY && mouseY < closeY + 14) {
            onClose();
            return true;
        }

        int listTop = panelY + 30;
        int maxRows = 4;
        for (int i = 0; i < maxRows && i + scrollOffset < onlineMaids.size(); i++) {
            int y = listTop + i * ROW_H;
            // Row i maps to onlineMaids index i + scrollOffset, the same mapping render uses.
            if (mouseX >= panelX + 8 && mouseX <= panelX + PANEL_W - 8 && mouseY >= y && mouseY <= y + ROW_H - 2) {
                SyncMaidListPacket.MaidData maid = onlineMaids.get(i + scrollOffset);
                PacketDistributor.sendToServer(new TeleportMaidToWorkBlockPacket(
                        maid.uuid(), dimension, pos.getX(), pos.getY(), pos.getZ()));
                onClose();
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxRows = 4;
        int maxScroll = Math.max(0, onlineMaids.size() - maxRows);
        // Truncating scrollY means fractional deltas below 1 do nothing. A positive scroll lowers
        // the offset, moving the list up. The result is clamped between 0 and size - 4.
        int delta = (int) scrollY;
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - delta));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The tablet key closes the dialog with setScreen(null) after marking the close, without
        // calling onClose.
        if (InitKeyMapping.isOpenTabletKey(keyCode)) {
            InitKeyMapping.markTabletKeyClose();
            this.minecraft.setScreen(null);
            return true;
        }
        // Escape and E both close through onClose().
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
