/*
 * A maid-GUI tab for editing a precise schedule, in which each time slot has a start hour, an end
 * hour, a task and an anchor. The screen keeps a local copy of the slots from
 * ClientPreciseScheduleData. Each container tick compares that cache's version with the one last
 * seen, and when they differ it copies the slots again and rebuilds the widgets. Edits are never
 * applied locally: the boundary buttons, the task-list hook and the anchor picker each send a
 * packet to the server, and the change only appears once the cache version moves. editingSlot and
 * anchorPickerSlot route the task list and the embedded picker to the right slot.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TouhouImageButton;
import com.bradazo.tlmmaidmanager.client.data.ClientPreciseScheduleData;
import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;
import com.bradazo.tlmmaidmanager.inventory.PreciseScheduleContainer;
import com.bradazo.tlmmaidmanager.network.message.PreciseAdjustBoundaryPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetAnchorPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetTaskPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestWorkBlockListPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.bradazo.tlmmaidmanager.util.MaidGuiTaskListAccessor;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 精确任务时间表独立 Tab。
 *
 * <p>每个时间槽显示：
 * <ul>
 *   <li>时间段编辑按钮（{@link PreciseSlotButton}，点击 +/- 调边界）</li>
 *   <li>任务名按钮（点按打开女仆原版任务列表；选中触发
 *       {@link PreciseSetTaskPacket}）</li>
 *   <li>锚点按钮（点按嵌入式弹出选择器；选中触发
 *       {@link PreciseSetAnchorPacket}，锚点名为 {@code @owner} 时跟随主人）</li>
 *   <li>分页：每页 6 槽，共 2 页</li>
 * </ul>
 *
 * <p>底部显示当前小时命中的时间槽（未命中显示"无时间表"）与当前任务。
 * 锚点列表来自 {@link ClientWorkBlockData}。
 */
public class PreciseScheduleScreen extends AbstractMaidContainerGui<PreciseScheduleContainer> {

    /**
     * Drawn over the base background in renderBg.
     */
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "tlm_maid_manager", "textures/gui/maid_gui_config.png");
    /**
     * Supplies the page up and page down arrow images used in initAdditionWidgets.
     */
    private static final ResourceLocation TASK_TEX = ResourceLocation.fromNamespaceAndPath(
            "tlm_maid_manager", "textures/gui/maid_gui_task.png");

    /** 每页显示的槽数 */
    private static final int SLOTS_PER_PAGE = 6;
    /** 共 2 页 */
    private static final int PAGE_COUNT = 2;

    /** 当前页 */
    private int page = 0;
    /** 正在编辑任务的槽索引（-1 = 无） */
    private int editingSlot = -1;
    /** 正在编辑锚点的槽索引（-1 = 无） */
    private int anchorPickerSlot = -1;

    /** 嵌入式锚点选择器布局（相对 GUI 左上） */
    private static final int PICK_X_OFF = 90;
    private static final int PICK_Y_OFF = 30;
    /**
     * drawAnchorPicker and mouseClicked both derive row positions from PICK_W and PICK_ROW_H, so a
     * change here moves drawn rows and hit rows together.
     */
    private static final int PICK_W = 130;
    private static final int PICK_ROW_H = 11;
    /** 最多显示行数（跟随主人 + 锚点 + 清除） */
    private static final int MAX_PICK_ROWS = 12;

    /** 上次重建时缓存版本，用于检测数据回推 */
    private int lastCacheVersion = -1;

    /** 从网络缓存复制的本地槽列表 */
    private final List<PreciseScheduleData.PreciseSlot> slots = new ArrayList<>(PreciseScheduleData.defaultSlots());

    /**
     * The screen asks the server for the anchor list at once, so the picker usually has names by
     * the time it is first opened.
     */
    public PreciseScheduleScreen(PreciseScheduleContainer screenContainer,
                                 Inventory inv, Component titleIn) {
        super(screenContainer, inv, titleIn);
        // Copies the slots and records the cache version before any widgets exist, so the first
        // containerTick finds no version change and does not rebuild straight away.
        refreshFromCache();
        // 请求锚点列表（来自 ClientWorkBlockData）
        PacketDistributor.sendToServer(new RequestWorkBlockListPacket());
    }

    /**
     * slots is final, so the list is refilled in place. Recording the version after the copy means
     * only a later server push makes containerTick rebuild again.
     */
    private void refreshFromCache() {
        List<PreciseScheduleData.PreciseSlot> cached = ClientPreciseScheduleData.getSlots(maid.getId());
        slots.clear();
        slots.addAll(cached);
        lastCacheVersion = ClientPreciseScheduleData.getVersion(maid.getId());
    }

    /**
     * Lays out one page of slot rows, each 13 px below the last, plus the two paging arrows.
     */
    @Override
    protected void initAdditionWidgets() {
        int buttonLeft = leftPos + 86;
        int buttonTop = topPos + 52;

        // 渲染当前页的 6 个槽按钮
        for (int i = 0; i < SLOTS_PER_PAGE; i++) {
            // Maps page and row to a slot index, e.g. page 1, row 2 gives index 8, drawn at topPos
            // + 52 + 26.
            int index = page * SLOTS_PER_PAGE + i;
            // Stops early when the cache holds fewer slots, so a page can show fewer than six
            // rows.
            if (index >= slots.size()) break;
            int x = buttonLeft;
            int y = buttonTop + i * 13;
            PreciseSlotButton button = new PreciseSlotButton(x, y, index, slots.get(index),
                    this::onAdjustBoundary, this::onTaskNameClick, this::onAnchorClick);
            // editingSlot is a field, so the highlight survives the rebuilds caused by paging and
            // cache updates.
            button.setSelected(editingSlot == index);
            addRenderableWidget(button);
        }

        // 分页按钮（复用任务列表的翻页贴图）
        TouhouImageButton pageUp = new TouhouImageButton(leftPos + 200, topPos + 134, 16, 13,
                110, 0, 14, TASK_TEX, b -> {
            // Keeps page within 0 to PAGE_COUNT - 1 and re-runs init() so the rows for the new
            // page are built.
            if (page > 0) { page--; init(); }
        });
        TouhouImageButton pageDown = new TouhouImageButton(leftPos + 232, topPos + 134, 16, 13,
                93, 0, 14, TASK_TEX, b -> {
            if (page < PAGE_COUNT - 1) { page++; init(); }
        });
        addRenderableWidget(pageUp);
        addRenderableWidget(pageDown);
    }

    // 点 +/- 调整边界
    private void onAdjustBoundary(int slotIndex, boolean startBoundary, int delta) {
        // The start boundary is sent as byte 0 and the end as byte 1. From a slot button the delta
        // is always -1 or +1, so the byte cast keeps its value.
        PacketDistributor.sendToServer(new PreciseAdjustBoundaryPacket(
                maid.getId(), slotIndex, (byte) (startBoundary ? 0 : 1), (byte) delta));
    }

    // 点 "任务名" 打开/关闭原版任务列表
    private void onTaskNameClick(int slotIndex) {
        // Clicking the slot already being edited while the list is open closes the list and clears
        // editingSlot. Any other click points editingSlot at this slot and opens the list.
        if (editingSlot == slotIndex && ((MaidGuiTaskListAccessor) this).tlmmaidmanager$isTaskListOpen()) {
            editingSlot = -1;
            ((MaidGuiTaskListAccessor) this).tlmmaidmanager$setTaskListOpen(false);
        } else {
            editingSlot = slotIndex;
            ((MaidGuiTaskListAccessor) this).tlmmaidmanager$setTaskListOpen(true);
        }
    }

    // 点 锚点选择：打开/关闭嵌入式锚点选择器
    private void onAnchorClick(int slotIndex) {
        // A second click on the same slot's anchor button closes the picker. A click on another
        // slot moves the picker to that slot and re-requests the anchor list.
        if (anchorPickerSlot == slotIndex) {
            anchorPickerSlot = -1;  // 再点收起
            return;
        }
        anchorPickerSlot = slotIndex;
        // 刷新锚点数据
        PacketDistributor.sendToServer(new RequestWorkBlockListPacket());
    }

    /** 当前锚点选择器行数（" 跟随主人 " + 锚点列表 + " 清除 "，上限 {@link #MAX_PICK_ROWS}） */
    private int pickRows() {
        // Adds two rows for the follow-owner entry and the clear entry, then caps at 12. For
        // example, 3 anchors give 5 rows, while 15 anchors give 12 rows of which only 10 are
        // anchors.
        return Math.min(ClientWorkBlockData.getWorkBlocks().size() + 2, MAX_PICK_ROWS);
    }

    /**
     * 原版任务列表中选中任务后的 hook：
     * 把任务发给正在编辑的槽，并关闭任务列表。
     */
    protected void taskButtonPressed(IMaidTask maidTask, boolean enable) {
        // Only presses that enable a task count, and only while a slot is selected. The task uid
        // is sent as a string with that slot's index.
        if (!enable) return;
        if (editingSlot < 0 || maid == null) return;
        PacketDistributor.sendToServer(new PreciseSetTaskPacket(
                maid.getId(), editingSlot, maidTask.getUid().toString()));
        ((MaidGuiTaskListAccessor) this).tlmmaidmanager$setTaskListOpen(false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int x, int y) {
        super.renderBg(graphics, partialTicks, x, y);
        graphics.blit(ICON, leftPos + 80, topPos + 28, 0, 0, imageWidth, imageHeight);
    }

    @Override
    protected void renderAddition(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        var title = Component.translatable("gui.tlm_maid_manager.precise.title").getString();
        // The title is centred on leftPos + 167.
        graphics.drawString(font, title, leftPos + 167 - font.width(title) / 2, topPos + 41, 0xFFFFFF, false);

        // 分页文字
        String pageText = (page + 1) + "/" + PAGE_COUNT;
        graphics.drawString(font, pageText, leftPos + 224 - font.width(pageText) / 2,
                topPos + 136, 0x333333, false);

        // 当前命中的槽与任务
        int hour = PreciseScheduleData.currentHour(maid);
        PreciseScheduleData.PreciseSlot current = PreciseScheduleData.slotForHour(maid, hour);
        IMaidTask currentTask = PreciseScheduleData.taskForHour(maid, hour);
        // A null slot means no slot covers the current hour.
        if (current != null) {
            String range = PreciseScheduleData.displayHour(current.start()) + ":00-"
                    + PreciseScheduleData.displayHour(current.end()) + ":00";
            graphics.drawString(font,
                    Component.translatable("gui.tlm_maid_manager.precise.current_slot", range),
                    leftPos + 92, topPos + 133, 0x333333, false);
        } else {
            graphics.drawString(font,
                    Component.translatable("gui.tlm_maid_manager.precise.no_schedule"),
                    leftPos + 92, topPos + 133, 0x333333, false);
        }
        graphics.drawString(font,
                Component.translatable("gui.tlm_maid_manager.precise.current_task",
                        currentTask.getName()),
                leftPos + 92, topPos + 144, 0x333333, false);

        // 锚点选择器嵌入式覆盖层（最后绘制保证置于最上层）
        if (anchorPickerSlot >= 0) {
            // This is the last drawing step, so the picker covers the rows beneath it.
            drawAnchorPicker(graphics);
        }
    }

    /**
     * 画嵌入式锚点选择器。
     */
    private void drawAnchorPicker(GuiGraphics graphics) {
        // The panel is a 12 px title card, then one 11 px row per entry, plus 2 px padding. A 2 px
        // grey border is drawn around it. For example, 3 anchors give 5 rows and pickH = 12 + 55 +
        // 2 = 69.
        List<WorkBlockListPacket.Entry> anchors = ClientWorkBlockData.getWorkBlocks();
        int rows = pickRows();
        int pickX = leftPos + PICK_X_OFF;
        int pickY = topPos + PICK_Y_OFF;
        int cardH = 12;
        int pickH = cardH + rows * PICK_ROW_H + 2;

        graphics.fill(pickX - 2, pickY - 2, pickX + PICK_W + 2, pickY + pickH + 2, 0xFF555555);
        graphics.fill(pickX, pickY, pickX + PICK_W, pickY + pickH, 0xFF222222);
        graphics.drawString(font, Component.translatable("gui.tlm_maid_manager.anchor.title"),
                pickX + 2, pickY + 2, 0xFFFFFF, false);

        // The picker slot's current anchor decides which row is highlighted.
        String currentAnchor = slots.get(anchorPickerSlot).anchorName();
        int y = pickY + cardH;

        // 行 1：跟随主人
        boolean ownerSel = "@owner".equals(currentAnchor);
        // The selected row gets a translucent cyan fill; the others get an opaque dark fill.
        graphics.fill(pickX, y - 1, pickX + PICK_W, y + PICK_ROW_H - 1,
                ownerSel ? 0x2200FFFF : 0xFF111111);
        // Shows the local player's name, falling back to a fixed label when no player is present.
        String ownerName = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getGameProfile().getName() : "主人";
        graphics.drawString(font, ownerName + "（跟随）",
                pickX + 3, y, ownerSel ? 0x55FFFF : 0xCCCCCC, false);
        y += PICK_ROW_H;

        // 锚点列表
        int shown = Math.min(anchors.size(), rows - 2);
        // shown always equals rows - 2, so the clear row below lands on row index rows - 1,
        // exactly where mouseClicked expects it.
        for (int i = 0; i < shown; i++) {
            boolean sel = anchors.get(i).name().equals(currentAnchor);
            graphics.fill(pickX, y - 1, pickX + PICK_W, y + PICK_ROW_H - 1,
                    sel ? 0x2200FFFF : 0xFF111111);
            graphics.drawString(font, anchors.get(i).name(),
                    pickX + 3, y, sel ? 0x55FFFF : 0xCCCCCC, false);
            y += PICK_ROW_H;
        }

        // 最后一行：清除
        boolean clearSel = currentAnchor == null || currentAnchor.isEmpty();
        // An empty or null anchor counts as "cleared" and highlights this row in red.
        graphics.fill(pickX, y - 1, pickX + PICK_W, y + PICK_ROW_H - 1,
                clearSel ? 0x22FF5555 : 0xFF111111);
        graphics.drawString(font, Component.translatable("gui.tlm_maid_manager.anchor.none"),
                pickX + 3, y, 0xFF5555, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks are handled here, before the base screen, whenever the picker is open.
        if (button == 0 && anchorPickerSlot >= 0) {
            int pickX = leftPos + PICK_X_OFF;
            int cardH = 12;
            int rows = pickRows();
            // The hit area includes the 2 px border on every side, so its bottom is pickY + pickH
            // + 2, which equals cardH + rows * PICK_ROW_H + 4 below pickY.
            boolean inArea = mouseX >= pickX - 2 && mouseX < pickX + PICK_W + 2
                    && mouseY >= topPos + PICK_Y_OFF - 2
                    && mouseY < topPos + PICK_Y_OFF + cardH + rows * PICK_ROW_H + 4;
            if (inArea && mouseY >= topPos + PICK_Y_OFF + cardH) {
                // Gives the row index from the offset below the title card, e.g. 30 px below it
                // gives row 2 (30 / 11).
                int row = (int) ((mouseY - (topPos + PICK_Y_OFF + cardH)) / PICK_ROW_H);
                // row < rows leaves out the padding and border strip under the last row.
                if (row >= 0 && row < rows) {
                    List<WorkBlockListPacket.Entry> anchors = ClientWorkBlockData.getWorkBlocks();
                    // Row 0 is follow-owner, rows 1 to shown map to anchors.get(row - 1), and the
                    // last row sends an empty name to clear the anchor.
                    if (row == 0) {
                        // 跟随主人
                        PacketDistributor.sendToServer(new PreciseSetAnchorPacket(
                                maid.getId(), anchorPickerSlot, "@owner"));
                    } else if (row <= Math.min(anchors.size(), rows - 2)) {
                        // 锚点（仅限已显示的行）
                        PacketDistributor.sendToServer(new PreciseSetAnchorPacket(
                                maid.getId(), anchorPickerSlot, anchors.get(row - 1).name()));
                    } else {
                        // 清除
                        PacketDistributor.sendToServer(new PreciseSetAnchorPacket(
                                maid.getId(), anchorPickerSlot, ""));
                    }
                    // The picker closes after any choice. The new anchor appears only after the
                    // server updates the cache.
                    anchorPickerSlot = -1;
                    return true;
                }
            }
            // Clicks on the title card or border close the picker and are swallowed.
            if (inArea) {
                // 点在悬浮面板区域（非行）：关闭并吞掉
                anchorPickerSlot = -1;
                return true;
            }
            // 点面板外：关闭选择器，事件下传
            anchorPickerSlot = -1;
        }
        // Clicks outside the picker close it and still reach the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (maid != null) {
            // Polling the version every tick is how server replies to the packets above reach the
            // screen. Rebuilding is needed because each slot button holds the slot it was created
            // with.
            int version = ClientPreciseScheduleData.getVersion(maid.getId());
            if (version != lastCacheVersion) {
                // 缓存数据更新，刷新按钮
                refreshFromCache();
                init();
            }
        }
    }
}
