/*
 * Dialog that names a work block at a given position and sends it to the server. The current
 * level's dimension id is captured once when the screen is built; confirming sends that dimension,
 * the block coordinates and the trimmed name in an AddWorkBlockPacket, then closes. Each tick the
 * confirm button is enabled only while the name is non-blank, Enter presses it, and the
 * open-tablet key closes the dialog when the text box is not focused.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;
import com.bradazo.tlmmaidmanager.network.message.AddWorkBlockPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 工作方块命名对话框- 使用自定义纹理背景
 */
public class WorkBlockNameScreen extends Screen {

    private static final ResourceLocation DIALOG_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/work_block_dialog.png");
    private static final int WIDTH = 240;   // 纹理宽度
    /**
     * Only the top 42 rows of the 240x112 texture are drawn.
     */
    private static final int HEIGHT = 42;   // 对话框绘制高度

    private final String dimension;
    private final BlockPos pos;
    private EditBox nameBox;
    private Button confirmButton;

    public WorkBlockNameScreen(BlockPos pos) {
        super(Component.translatable("screen.tlm_maid_manager.work_block_add"));
        this.pos = pos;
        // With no level loaded the dimension is an empty string, and that is what the packet
        // carries.
        this.dimension = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.dimension().location().toString()
                : "";
    }

    public static void openFromPacket(BlockPos pos) {
        Minecraft.getInstance().setScreen(new WorkBlockNameScreen(pos));
    }

    @Override
    protected void init() {
        // Centres the dialog, e.g. a 480-wide screen gives cx = (480 - 240) / 2 = 120.
        int cx = (this.width - WIDTH) / 2;
        int cy = (this.height - HEIGHT) / 2;

        // The box sits 3 px inside the black fill drawn in render (fill at +50,+20, size 122x16),
        // and with its border off that fill is the only frame.
        this.nameBox = new EditBox(this.font, cx + 53, cy + 23, 116, 10,
                Component.translatable("screen.tlm_maid_manager.work_block_name"));
        // Typed names can never exceed the packet's MAX_NAME_LENGTH.
        this.nameBox.setMaxLength(AddWorkBlockPacket.MAX_NAME_LENGTH);
        this.nameBox.setBordered(false);
        this.addWidget(this.nameBox);

        this.confirmButton = Button.builder(
                Component.translatable("button.tlm_maid_manager.confirm"),
                btn -> {
                    // A blank name sends nothing; the dialog closes either way.
                    String name = this.nameBox.getValue().trim();
                    if (!name.isEmpty()) {
                        PacketDistributor.sendToServer(new AddWorkBlockPacket(
                                dimension, pos.getX(), pos.getY(), pos.getZ(), name));
                    }
                    onClose();
                })
                .bounds(cx + 176, cy + 19, 48, 18).build();
        this.addRenderableWidget(this.confirmButton);

        // Focus starts in the text box so typing works at once, which also stops the open-tablet
        // key from closing the dialog.
        this.setInitialFocus(this.nameBox);
    }

    @Override
    public void tick() {
        // Enabled state is recomputed every tick, so it can trail typing by up to one tick.
        this.confirmButton.active = !this.nameBox.getValue().trim().isEmpty();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = (this.width - WIDTH) / 2;
        int cy = (this.height - HEIGHT) / 2;
        int textureWidth = WIDTH;
        int textureHeight = 112;

        // 绘制背景纹理（纹理尺寸 240x112）
        graphics.blit(DIALOG_TEXTURE, cx, cy, 0, 0, WIDTH, HEIGHT, textureWidth, textureHeight);

        // 标题（居中）
        graphics.drawCenteredString(this.font, this.title, cx + WIDTH / 2, cy + 6, 0xFFFFFF);

        // 输入框标签
        graphics.drawString(this.font,
                Component.translatable("screen.tlm_maid_manager.work_block_name"),
                cx + 15, cy + 23, 0x666666, false);

        // 输入框背景（纯黑色）
        int boxX = cx + 50;
        // A 1 px grey rectangle is filled first and the black interior over it, leaving a grey
        // outline around the input area.
        int boxY = cy + 20;
        int boxW = 122;
        int boxH = 16;
        graphics.fill(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, 0xFF444444);
        graphics.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF000000);

        // 渲染输入框和按钮
        this.nameBox.render(graphics, mouseX, mouseY, partialTick);

        for (Renderable widget : this.renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The open-tablet key closes the dialog only when the box is unfocused, so typing that
        // letter into the name still works; markTabletKeyClose stops the same press from reopening
        // the tablet.
        if (InitKeyMapping.isOpenTabletKey(keyCode)
                && !this.nameBox.isFocused()) {
            InitKeyMapping.markTabletKeyClose();
            this.onClose();
            return true;
        }
        // Enter confirms only while the button is active; otherwise it falls through to default
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.confirmButton.active) {
                this.confirmButton.onPress();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the dialog is open.
        return false;
    }
}
