/*
 * Plays a one-shot tail animation on the tablet screen. triggerWiggle records a start time. render
 * asks currentFrame which texture to draw, based on the nanoseconds elapsed since then. Once the
 * sequence has run its length, the start time is cleared and frame 1 is drawn until the next
 * trigger.
 */
package com.bradazo.tlmmaidmanager.client.gui;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * 绘制平板 UI 右侧女仆 Tail 挥动动画。
 * 触发后以固定帧率播放动画一次，播放完毕后停在第一帧。
 */
public final class MaidTailDecoration {

    private MaidTailDecoration() {}

    /**
     * A negative value means idle. Otherwise it holds the start time from Util.getNanos().
     */
    private static long animStartNs = -1;
    private static final long FRAME_STEP_NS = 60_000_000L;
    private static final int[] FRAME_SEQUENCE = {1, 2, 3, 4, 3, 2, 1, 2, 3, 4, 3, 2, 1};
    /**
     * The duration is 12 steps of 60 ms, or 720 ms. Because elapsed stays below this, step reaches
     * at most 11 and the last entry of FRAME_SEQUENCE is never indexed.
     */
    private static final long ANIM_DURATION_NS = (FRAME_SEQUENCE.length - 1) * FRAME_STEP_NS;

    private static final int POS_X = 77;
    private static final int POS_Y = 156;
    private static final int FRAME_SIZE = 128;

    private static final ResourceLocation[] FRAME_TEXTURES = new ResourceLocation[7];

    static {
        for (int i = 0; i < 7; i++) {
            FRAME_TEXTURES[i] = ResourceLocation.fromNamespaceAndPath(
                    "tlm_maid_manager", "textures/gui/" + (i + 1) + ".png");
        }
    }

    /**
     * 触发 tail 挥动动画。正在播放时不重新开始。
     */
    public static void triggerWiggle() {
        // A trigger during playback is ignored, so the running animation is not restarted.
        if (animStartNs < 0) {
            animStartNs = Util.getNanos();
        }
    }

    /**
     * 绘制当前动画帧。未触发或动画播放完毕时绘制第一帧。
     *
     * @param g      GuiGraphics 渲染上下文
     * @param pad2X  主面板左上角 X
     * @param topPos 主面板左上角 Y
     */
    public static void render(GuiGraphics g, int pad2X, int topPos) {
        int frame = currentFrame();

        int x = pad2X + POS_X;
        int y = topPos + POS_Y;
        // Frame numbers start at 1, so frame - 1 selects the texture index.
        g.blit(FRAME_TEXTURES[frame - 1],
               x, y, 0, 0,
               FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE);
    }

    /** 根据经过时间返回当前帧编号（1-4）。动画结束后返回 1（静止）。 */
    private static int currentFrame() {
        if (animStartNs < 0) return 1;
        long elapsed = Util.getNanos() - animStartNs;
        if (elapsed >= ANIM_DURATION_NS) {
            animStartNs = -1;
            return 1;
        }
        // For example, 200 ms elapsed gives step 3 and frame 4.
        int step = (int) (elapsed / FRAME_STEP_NS);
        return FRAME_SEQUENCE[step];
    }
}
