/*
 * A 164×13 widget for one schedule slot. It draws the start and end hours, ± controls that appear
 * only on hover, an anchor label and the task name. A left click is turned into one of three
 * callbacks based on where it lands. The slot record, task name and colour are fixed when the
 * widget is built, so new data is shown only by building a new button.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 精确任务时间表单个时间槽按钮。
 *
 * <p><b>布局</b>（164×13，相对按钮左上）：
 * <pre>
 *   4~42px 起始时间与 ± 按钮     44px 分隔“-”     54~92px 结束时间与 ± 按钮
 *   93~109px 锚点按钮     109px 起 任务名（纯文本）
 * </pre>
 *
 * <p><b>交互</b>：点 ± 调对应边界；点锚点按钮打开锚点选择器；
 * 点任务名区域打开任务列表。
 */
public class PreciseSlotButton extends Button {

    private static final ResourceLocation BUTTON = ResourceLocation.fromNamespaceAndPath(
            "tlm_maid_manager", "textures/gui/maid_gui_button.png");

    // ===== 切图坐标（相对按钮左上角） =====
    private static final int START_LEFT = 4;
    /**
     * START_LEFT..START_RIGHT and END_LEFT..END_RIGHT are only hover zones for showing the ±
     * controls. The clickable boxes are the smaller 5 px boxes at the *_BTN_X and END_*_X offsets.
     */
    private static final int START_RIGHT = 42;
    private static final int END_LEFT = 54;
    private static final int END_RIGHT = 92;
    /** 锚点按钮区域 */
    private static final int ANCHOR_AREA_LEFT = 93;
    /**
     * The anchor area covers 93 to 109 px, ending where the task area begins.
     */
    private static final int ANCHOR_AREA_WIDTH = 16;
    /** 任务名文字区域起点 */
    private static final int TASK_AREA_LEFT = 109;
    /**
     * Used only to centre the task name. Clicks anywhere from 109 px to the right edge count as
     * task clicks.
     */
    private static final int TASK_AREA_WIDTH = 55;
    /**
     * Size of each ± control and of its clickable box.
     */
    private static final int BUTTON_W = 5;
    private static final int BUTTON_H = 9;
    /** ± 按钮贴图 v */
    private static final int BUTTON_TEX_Y = 155;
    /** 调整按钮 u（- 区在 63，+ 区在 69） */
    private static final int MINUS_TEX_U = 63;
    private static final int PLUS_TEX_U = 69;
    private static final int START_TEXT_X = 14;
    private static final int SEPARATOR_X = 44;
    private static final int END_TEXT_X = 64;
    /** ± 按钮 x 偏移（相对按钮左上） */
    private static final int MINUS_BTN_X = 4;
    /**
     * Each control spans its offset plus 5 px, e.g. 36 to 41 and 86 to 91, so each sits inside its
     * hover zone.
     */
    private static final int PLUS_BTN_X = 36;
    private static final int END_MINUS_X = 54;
    private static final int END_PLUS_X = 86;

    // ===== 状态 =====
    private final int slotIndex;
    /**
     * Held for the widget's whole life and never refreshed.
     */
    private final PreciseScheduleData.PreciseSlot slot;
    private final AdjustCallback adjustCallback;
    private final TaskNameCallback taskNameCallback;
    private final AnchorCallback anchorCallback;

    /** 任务名文本（解析失败则显示 "?"） */
    private final String taskName;
    /** 任务名颜色：空闲灰 / 其他任务绿 */
    private final int taskColor;

    private boolean selected;

    /**
     * The builder's press action does nothing; all behaviour goes through the mouseClicked
     * override.
     */
    public PreciseSlotButton(int x, int y, int slotIndex, PreciseScheduleData.PreciseSlot slot,
                             AdjustCallback adjustCallback,
                             TaskNameCallback taskNameCallback,
                             AnchorCallback anchorCallback) {
        super(Button.builder(Component.empty(), b -> {}).pos(x, y).size(164, 13));
        this.slotIndex = slotIndex;
        this.slot = slot;
        this.adjustCallback = adjustCallback;
        this.taskNameCallback = taskNameCallback;
        this.anchorCallback = anchorCallback;

        // 任务名纯文本
        this.taskName = resolveTaskName(slot.taskUid());
        // Only the idle uid is grey. Any other uid is green, including one that fails to resolve.
        this.taskColor = isIdleTask(slot.taskUid()) ? 0x666666 : 0x55FF55;
    }

    /**
     * Gives "?" both for a malformed uid, where tryParse returns null, and for a well-formed uid
     * that TaskManager does not know.
     */
    private static String resolveTaskName(String taskUid) {
        ResourceLocation uid = ResourceLocation.tryParse(taskUid);
        if (uid != null) {
            Optional<IMaidTask> task = TaskManager.findTask(uid);
            if (task.isPresent()) {
                return task.get().getName().getString();
            }
        }
        return "?";
    }

    private static boolean isIdleTask(String taskUid) {
        // The call is made on the constant's string, so a null uid just gives false.
        return PreciseScheduleData.IDLE_UID.toString().equals(taskUid);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        RenderSystem.enableDepthTest();
        int x = this.getX();
        int y = this.getY();
        // 任务名区域悬停：切到 141 
        boolean taskHover = this.isHovered() && mouseX >= x + TASK_AREA_LEFT;
        // Draws the row background from the button texture, using u = 63 and v = 128, or v = 141
        // while the mouse is over the task area.
        graphics.blit(BUTTON, x, y, MINUS_TEX_U, taskHover ? 141 : 128, width, height, 256, 256);

        // 选中高亮
        if (selected) {
            // A translucent white overlay marks the slot whose task is being edited.
            graphics.fill(x, y, x + width, y + height, 0x33FFFFFF);
        }

        // 起始时间
        graphics.drawString(Minecraft.getInstance().font,
                PreciseScheduleData.displayHour(slot.start()) + ":00",
                x + START_TEXT_X, y + 3, 0x444444, false);

        // 分隔"-"
        graphics.drawString(Minecraft.getInstance().font, "-", x + SEPARATOR_X, y + 3, 0x666666, false);

        // 结束时间
        graphics.drawString(Minecraft.getInstance().font,
                PreciseScheduleData.displayHour(slot.end()) + ":00",
                x + END_TEXT_X, y + 3, 0x444444, false);

        // 悬停在时间区时画"-/+"按钮
        if (this.isHovered()) {
            // Only one pair of ± controls is drawn at a time, chosen by which hover zone holds the
            // mouse.
            if (mouseX >= x + START_LEFT && mouseX < x + START_RIGHT) {
                drawAdjustButton(graphics, x + MINUS_BTN_X, y + 2, MINUS_TEX_U);  // 贴图 - 区
                drawAdjustButton(graphics, x + PLUS_BTN_X, y + 2, PLUS_TEX_U);   // 贴图 + 区
            } else if (mouseX >= x + END_LEFT && mouseX < x + END_RIGHT) {
                drawAdjustButton(graphics, x + END_MINUS_X, y + 2, MINUS_TEX_U);
                drawAdjustButton(graphics, x + END_PLUS_X, y + 2, PLUS_TEX_U);
            }
        }

        // 锚点按钮（悬停时叠加淡色高亮）
        Font font = Minecraft.getInstance().font;
        boolean anchorHover = this.isHovered() && mouseX >= x + ANCHOR_AREA_LEFT
                && mouseX < x + ANCHOR_AREA_LEFT + ANCHOR_AREA_WIDTH;
        if (anchorHover) {
            graphics.fill(x + ANCHOR_AREA_LEFT, y + 1, x + ANCHOR_AREA_LEFT + ANCHOR_AREA_WIDTH,
                    y + height - 1, 0x22FFFFFF);
        }
        String anchorTxt = slot.anchorName();
        if (anchorTxt != null && !anchorTxt.isEmpty()) {
            // Drops trailing characters until the name fits in 14 px, keeping at least one
            // character, then centres the result in the 16 px area.
            int maxW = ANCHOR_AREA_WIDTH - 2;
            String shown = anchorTxt;
            while (font.width(shown) > maxW && shown.length() > 1) {
                shown = shown.substring(0, shown.length() - 1);
            }
            graphics.drawString(font, shown,
                    x + ANCHOR_AREA_LEFT + (ANCHOR_AREA_WIDTH - font.width(shown)) / 2,
                    y + 3, 0x55FFFF, false);
        } else {
            // 未选锚点：文本 "+" 居中于按钮
            graphics.drawString(font, "+",
                    x + ANCHOR_AREA_LEFT + (ANCHOR_AREA_WIDTH - font.width("+")) / 2,
                    y + 3, 0x55FFFF, false);
        }

        // 任务名居中于任务区域
        int textX = x + TASK_AREA_LEFT + (TASK_AREA_WIDTH - font.width(taskName)) / 2 + 2;
        // The name is centred in the 55 px area and shifted 2 px right. A name wider than 55 px
        // gets a negative offset and spills left.
        graphics.drawString(font, taskName, textX, y + 3, taskColor, false);
    }

    /**
     * Copies a 5×9 region at v = 155 from the 256×256 texture.
     */
    private void drawAdjustButton(GuiGraphics graphics, int bx, int by, int texU) {
        graphics.blit(BUTTON, bx, by, texU, BUTTON_TEX_Y, BUTTON_W, BUTTON_H, 256, 256);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right and middle clicks, and clicks outside the widget, are left for other handlers.
        if (button != 0 || !this.isMouseOver(mouseX, mouseY)) return false;
        int x = this.getX();
        int y = this.getY();

        // ± hits are limited to the same 9 px band (y + 2 to y + 11) in which the controls are
        // drawn.
        boolean onRow = mouseY >= y + 2 && mouseY < y + 2 + BUTTON_H;

        // The ± boxes are tested first. The anchor and task tests below them have no vertical
        // band.
        if (onRow) {
            // 起始区 ±
            if (mouseX >= x + MINUS_BTN_X && mouseX < x + MINUS_BTN_X + BUTTON_W) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                adjustCallback.onAdjust(slotIndex, true, -1);
                return true;
            }
            if (mouseX >= x + PLUS_BTN_X && mouseX < x + PLUS_BTN_X + BUTTON_W) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                adjustCallback.onAdjust(slotIndex, true, +1);
                return true;
            }
            // 结束区 ±
            if (mouseX >= x + END_MINUS_X && mouseX < x + END_MINUS_X + BUTTON_W) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                adjustCallback.onAdjust(slotIndex, false, -1);
                return true;
            }
            if (mouseX >= x + END_PLUS_X && mouseX < x + END_PLUS_X + BUTTON_W) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                adjustCallback.onAdjust(slotIndex, false, +1);
                return true;
            }
        }

        // 锚点按钮 -> 打开锚点选择器
        if (mouseX >= x + ANCHOR_AREA_LEFT && mouseX < x + ANCHOR_AREA_LEFT + ANCHOR_AREA_WIDTH) {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            anchorCallback.onAnchorClick(slotIndex);
            return true;
        }

        // 任务名区域 -> 请求打开任务列表
        if (mouseX >= x + TASK_AREA_LEFT) {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            taskNameCallback.onTaskNameClick(slotIndex);
            return true;
        }

        // Clicks in gaps, such as on the time text, are reported as handled without calling any
        // callback.
        return true;
    }

    /**
     * startBoundary is true for the start hour; delta is -1 or +1 from the ± controls.
     */
    public interface AdjustCallback {
        void onAdjust(int slotIndex, boolean startBoundary, int delta);
    }

    public interface TaskNameCallback {
        void onTaskNameClick(int slotIndex);
    }

    public interface AnchorCallback {
        void onAnchorClick(int slotIndex);
    }
}
