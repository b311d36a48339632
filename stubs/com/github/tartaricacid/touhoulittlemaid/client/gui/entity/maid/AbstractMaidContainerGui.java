// Stand-in for the maid mod's AbstractMaidContainerGui (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.ScheduleButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TouhouImageButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidTaskPackage;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The frame every maid GUI shares: the task list toggle and (while open) the task list to the left of
 * the image, the schedule button, the buttons other mods add through MaidContainerGuiEvent, then the
 * subclass's own widgets. init() rebuilds all of them, so it can be called again at any time.
 */
public abstract class AbstractMaidContainerGui<T extends AbstractMaidContainer> extends AbstractContainerScreen<T> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_main.png");
    private static final ResourceLocation TASK = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_task.png");
    /** Shared by every maid GUI, so the list stays open while switching between them. */
    private static boolean TASK_LIST_OPEN;
    protected EntityMaid maid;

    public AbstractMaidContainerGui(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.maid = menu.getMaid();
        this.imageWidth = 256;
        this.imageHeight = 250;
    }

    public EntityMaid getMaid() {
        return maid;
    }

    @Override
    protected void init() {
        super.init();
        clearWidgets();
        if (maid == null) return;
        addRenderableWidget(new TouhouImageButton(leftPos + 4, topPos + 5, 20, 20, 0, 0, 20, TASK, b -> {
            TASK_LIST_OPEN = !TASK_LIST_OPEN;
            init();
        }));
        if (TASK_LIST_OPEN) {
            List<IMaidTask> tasks = TaskManager.getNotHiddenTaskList(maid);
            for (int i = 0; i < tasks.size(); i++) {
                IMaidTask task = tasks.get(i);
                boolean enable = task.isEnable(maid);
                addRenderableWidget(new TaskButton(task, enable, leftPos - 93, topPos + 5 + i * 19, 83, 19, 93, 28, 20,
                        TASK, 256, 256, b -> taskButtonPressed(task, enable)));
            }
        }
        addRenderableWidget(new ScheduleButton<>(leftPos + 9, topPos + 187, this));
        MaidContainerGuiEvent event = NeoForge.EVENT_BUS.post(new MaidContainerGuiEvent(this, leftPos, topPos));
        event.getButtons().values().forEach(this::addRenderableWidget);
        initAdditionWidgets();
    }

    /** Subclasses add their own widgets here, after the shared ones. */
    protected void initAdditionWidgets() {
    }

    /** A task was picked in the task list: asks the server to switch the maid to it. */
    protected void taskButtonPressed(IMaidTask task, boolean enable) {
        PacketDistributor.sendToServer(new MaidTaskPackage(maid.getId(), task.getUid()));
    }

    /** The image, then the maid's current task. */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (maid != null) graphics.drawString(font, maid.getTask().getName(), leftPos + 28, topPos + 11, 0x333333, false);
    }

    /** Subclasses draw over the widgets here. */
    protected void renderAddition(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    /** The screen, the subclass's additions, then the tooltip of the hovered button. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        if (maid == null) return;
        renderAddition(graphics, mouseX, mouseY, partialTicks);
        for (Renderable r : renderables) {
            if (r instanceof ScheduleButton<?> b && b.isHovered()) {
                graphics.renderComponentTooltip(font, b.getTooltips(), mouseX, mouseY);
            } else if (r instanceof ITooltipButton b && b.isTooltipHovered()) {
                b.renderTooltip(graphics, minecraft, mouseX, mouseY);
            }
        }
    }
}
