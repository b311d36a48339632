/*
 * Client-side dashboard that lists the player's maids from ClientMaidData and sends server packets
 * for bulk and per-maid actions: summon, store, recall, teleport, revive and remove. init lays out
 * the fixed buttons and calls rebuildRowButtons. tick polls for a fresh list every 20 ticks, or
 * after a debounced action, and rebuilds the row buttons whenever the data version changes. render
 * draws the two-texture panel, the list and tooltips; while the work-block overlay is open, it
 * takes over clicks, scrolling and the close keys. An optional boot animation, timed by wall-clock
 * nanoseconds, replaces all drawing and blocks scroll and click input until it ends. Row buttons
 * are derived from displayMaids and scrollOffset, so any change to either must be followed by
 * rebuildRowButtons.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.github.tartaricacid.touhoulittlemaid.client.resource.CustomPackLoader;
import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.util.ParseI18n;
import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;
import com.bradazo.tlmmaidmanager.client.gui.MaidTailDecoration;
import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;
import com.bradazo.tlmmaidmanager.network.message.RefreshMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.RemoveMaidRecordPacket;
import com.bradazo.tlmmaidmanager.network.message.ReviveMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.StoreMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonStoredMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only screen; widgets are added in init and rebuilt on demand, while overlay hit testing
 * is done by hand in the mouse handlers.
 */
@OnlyIn(Dist.CLIENT)
public class TabletDashboardScreen extends Screen {

    // 侧边栏纹理
    private static final ResourceLocation SIDE_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/maid_gui_side.png");

    // 齿轮图标纹理
    private static final ResourceLocation SETTINGS_ICON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "touhou_little_maid", "textures/gui/maid_gui_side.png");

    // 主体背景贴图：两块拼接 (378×256)
    private static final ResourceLocation PAD1_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad1.png");
    /**
     * Drawn directly right of PAD1 at leftPos + 256; only a 122-pixel-wide strip of the 256×256
     * sheet is sampled.
     */
    private static final ResourceLocation PAD2_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad2.png");
    // 工作方块对话框：独立 pad 贴图 (256×161)
    private static final ResourceLocation WORK_BLOCK_PANEL = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad_work_block_dialog.png");
    /**
     * Vanilla button sprites, used to paint the overlay's close and delete buttons, which are
     * hand-drawn rectangles rather than real widgets.
     */
    private static final ResourceLocation BUTTON_SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    /**
     * Chosen instead of BUTTON_SPRITE when the mouse lies inside the hand-drawn button's bounds.
     */
    private static final ResourceLocation BUTTON_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
    private static final int PAD1_WIDTH = 256;
    private static final int PAD2_WIDTH = 122;
    // 主面板尺寸 (pad1+pad2 = 378×256)
    private static final int PANEL_WIDTH = PAD1_WIDTH + PAD2_WIDTH;
    /**
     * Used both for vertical centring and for placing the bottom button row 32 pixels above the
     * panel's lower edge.
     */
    private static final int PANEL_HEIGHT = 256;
    // 屏幕中心线: leftPos + 171
    private static final int SCREEN_CENTER_X = 171;

    /**
     * With LIST_TOP 68 and LIST_BOTTOM 212, the list is 144 pixels tall, and 144 / 36 gives 4
     * visible rows; the same division is repeated in four methods, so these three constants must
     * change together.
     */
    private static final int MAID_ENTRY_HEIGHT = 36;   // 每条女仆行高(两行布局)
    private static final int LIST_TOP = 68;
    private static final int LIST_BOTTOM = 212;
    // 列表区域相对leftPos的X范围: 12到330
    private static final int ENTRY_CLICK_MAX_X = 265;
    /**
     * Compared against tickCounter, which is reset only when a poll is actually sent.
     */
    private static final int REFRESH_INTERVAL = 20;      // 每秒刷新一次(20tick)
    /**
     * After a refresh packet goes out, further requested refreshes and the periodic poll wait this
     * many ticks.
     */
    private static final int OP_REFRESH_DEBOUNCE = 5;    // 操作后5tick延迟刷新
    /**
     * Set by requestRefresh from button handlers and consumed by tick, so several actions in one
     * burst produce one packet.
     */
    private boolean refreshRequested = false;
    /**
     * Counts down once per tick; while it is above zero, neither the debounced refresh nor the
     * periodic poll is sent.
     */
    private int refreshDebounceTicks = 0;
    // 女仆头饰飘动随机唤起：每100 tick判定一次，命中则立即触发一次飘动
    private int randomWiggleTick = 0;
    /**
     * Used only for the 35% wiggle roll in tick.
     */
    private final RandomSource rand = RandomSource.create();
    // 开机动画（单次）：起始纳秒时间戳
    private static final int BOOT_ANIM_TOTAL = 26; // 动画总时长上限 (tick)
    /**
     * Set in the constructor when enabled, cleared by renderBootAnimation, and read by
     * isBootAnimating to block scroll and click input.
     */
    private long bootAnimStartNs = -1L; // -1 表示没在播放
    private static final ResourceLocation BOOT_ICON = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/tlm_maid.png");
    /**
     * At the final scale of 1.3, the 90-pixel icon is drawn about 117 pixels wide.
     */
    private static final int BOOT_ICON_SIZE = 90;
    // 终态放大倍率
    private static final float BOOT_ICON_SCALE = 1.3f;
    // 入场小体积比例
    private static final float BOOT_ICON_START_SCALE = 0.85f;

    /**
     * Computed in init and used as the origin for every panel coordinate; init runs again on
     * resize, so they follow the window size.
     */
    private int leftPos, topPos;
    /**
     * Index into displayMaids of the first visible row; clamped both in rebuildRowButtons and in
     * mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * Local copy of the synced list, so optimistic edits (asOnline, local delete) never touch
     * ClientMaidData; it is replaced whole when the data version changes.
     */
    private List<SyncMaidListPacket.MaidData> displayMaids = new ArrayList<>();
    /**
     * Tracked separately so a rebuild removes only per-row buttons and leaves the fixed bottom and
     * icon buttons in place.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    private Button settingsButton;
    private Button workBlockButton;
    private Button augmentButton;
    private Button storageButton;
    // 工作方块覆盖层
    private boolean workBlockOverlayOpen = false;
    /**
     * Selects the overlay behaviour: teleport mode sends a teleport on row click, while bind mode
     * shows per-row delete buttons.
     */
    private boolean workBlockOverlayTeleport = false; // true=从女仆传送调用(仅传送)
    /**
     * Set by a row's teleport button just before opening the overlay and read when a work block is
     * picked.
     */
    private java.util.UUID workBlockTeleportMaidUuid = null; // 传送目标女仆
    /**
     * Reset to 0 on each open; mouseScrolled changes it without bounds and renderWorkBlockOverlay
     * clamps it.
     */
    private int workBlockScroll = 0;
    /**
     * Match the dialog texture region blitted from a 256×256 sheet.
     */
    private static final int WORK_BLOCK_PANEL_W = 256;
    private static final int WORK_BLOCK_PANEL_H = 161;

    /**
     * The animation start is stamped here, so its clock starts when the screen is created rather
     * than when it first renders.
     */
    public TabletDashboardScreen() {
        super(Component.translatable("screen.tlm_maid_manager.dashboard"));
        // 仅在配置允许时在打开瞬间启动入场动画；UI 控件 init 不需要等动画
        if (Config.BOOT_ANIMATION.get()) bootAnimStartNs = Util.getNanos();
    }

    /**
     * Replaces whatever screen is open with a fresh dashboard, which re-reads ClientMaidData in
     * init.
     */
    public static void openFromPacket() {
        Minecraft.getInstance().setScreen(new TabletDashboardScreen());
    }

    @Override
    protected void init() {
        super.init();
        // Starts from an empty widget list so a repeated init on resize does not stack buttons.
        clearWidgets();

        // 面板居中
        leftPos = (this.width - 342) / 2;
        // The horizontal centring uses a width of 342 rather than PANEL_WIDTH, so the pad2 strip
        // extends past the centred area on the right.
        topPos = (this.height - PANEL_HEIGHT) / 2;

        // 从ClientMaidData获取数据
        displayMaids = new ArrayList<>(ClientMaidData.getMaidList());
        // Recording the version here keeps the next tick from rebuilding rows for data already
        // shown.
        lastDataVersion = ClientMaidData.getVersion();

        // Four 72-pixel buttons with 10-pixel gaps sit at startX, +82, +164 and +246; the last one
        // ends at leftPos + 330.
        int bottomY = topPos + PANEL_HEIGHT - 32;
        int btnW = 72;
        int gap = 10;
        int startX = leftPos + 12;

        // 召唤全部 (使用封装样式按钮)
        addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.summon_all"), (btn) -> {
            // Bulk actions only send a packet and request a debounced refresh; the list changes
            // when the server's reply bumps the data version.
            PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.SummonAllMaidsPacket());
            // The supplier passed to NoShadowButton turns off hover highlighting while the
            // work-block overlay covers the panel.
            requestRefresh();
        }).bounds(startX, bottomY, btnW, 20).build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen)));

        // 存储全部 (所有在线女仆下班存储到女仆床)
        addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.store_all"), (btn) -> {
            PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.StoreAllMaidsPacket());
            requestRefresh();
        }).bounds(startX + (btnW + gap), bottomY, btnW, 20).build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen)));

        // 撤回全部 (使用封装样式按钮)
        addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.recall_all"), (btn) -> {
            PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.RecallAllMaidsPacket());
            requestRefresh();
        }).bounds(startX + 2 * (btnW + gap), bottomY, btnW, 20).build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen)));

        // 关闭 (使用封装样式按钮)
        addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.close"), (btn) -> {
            // onClose returns to the previous screen handling of Screen rather than setting null
            // directly as the tablet key does.
            this.onClose();
        }).bounds(startX + 3 * (btnW + gap), bottomY, btnW, 20).build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen)));

        // 设置按钮 - 右上角
        settingsButton = new Button(Button.builder(Component.empty(), (btn) -> {
            // Opens the mod's configuration screen with this dashboard as its parent.
            openConfigScreen();
        }).bounds(leftPos + 320, topPos + 41, 18, 18)) {
            // Overriding renderWidget drops the vanilla button background, so only the icon is
            // drawn while clicks still use the 18×18 bounds.
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Copies a 16×16 region of a 256×256 sheet, inset one pixel inside the 18-pixel
                // button.
                guiGraphics.blit(SETTINGS_ICON_TEXTURE, this.getX() + 1, this.getY() + 1, 193, 136, 16, 16, 256, 256);
            }
        };
        addRenderableWidget(settingsButton);

        // 强化按钮 - 最左侧 (自定义渲染加号图标)
        augmentButton = new Button(Button.builder(Component.empty(), (btn) -> {
            // Only sends a request; nothing local changes and no refresh is requested.
            PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.OpenTabletAugmentPacket());
        }).bounds(leftPos + 260, topPos + 41, 18, 18)) {
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // The 12×12 icon is inset 3 pixels inside the 18×18 bounds; two 2-pixel bars
                // crossing at the centre form the plus sign.
                int dx = this.getX() + 3, dy = this.getY() + 3;
                guiGraphics.fill(dx, dy, dx + 12, dy + 12, 0xFF55AA55);
                guiGraphics.fill(dx + 5, dy + 2, dx + 7, dy + 10, 0xFFCCFFCC);
                guiGraphics.fill(dx + 2, dy + 5, dx + 10, dy + 7, 0xFFCCFFCC);
            }
        };
        addRenderableWidget(augmentButton);

        // 仓库按钮 (箱子形状) - 强化边
        storageButton = new Button(Button.builder(Component.empty(), (btn) -> {
            // Like the augment button, this only sends a request packet.
            PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.OpenTabletStoragePacket());
        }).bounds(leftPos + 280, topPos + 41, 18, 18)) {
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Drawn from four filled rectangles inside the same 12×12 inset area.
                int dx = this.getX() + 3, dy = this.getY() + 3;
                guiGraphics.fill(dx, dy, dx + 12, dy + 4, 0xFFCC9955);     // 箱盖
                guiGraphics.fill(dx, dy + 4, dx + 12, dy + 12, 0xFFAA7722); // 箱身
                guiGraphics.fill(dx + 2, dy + 6, dx + 10, dy + 8, 0xFF886622); // 锁扣横
                guiGraphics.fill(dx + 5, dy + 9, dx + 7, dy + 11, 0xFFDDAA55); // 锁芯
            }
        };
        addRenderableWidget(storageButton);

        // 工作方块按钮 - 仓库右边 (本地方块图标)
        workBlockButton = new Button(Button.builder(Component.empty(), (btn) -> {
            // Opens the overlay in bind mode (false), which shows per-row delete buttons and does
            // not teleport.
            openWorkBlockOverlay(false);
        }).bounds(leftPos + 300, topPos + 41, 18, 18)) {
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // 绘制方块图标 (紫色外框 + 浅紫芯)
                int dx = this.getX() + 3, dy = this.getY() + 3;
                guiGraphics.fill(dx, dy, dx + 12, dy + 12, 0xFFAA55DD); // 紫色外框
                guiGraphics.fill(dx + 2, dy + 2, dx + 10, dy + 10, 0xFFCC88FF); // 浅紫芯
            }
        };
        addRenderableWidget(workBlockButton);

        // Row buttons depend on the just-computed leftPos and topPos and the fresh displayMaids,
        // so they are built last.
        rebuildRowButtons();
    }

    /**
     * The overlay shows whatever ClientWorkBlockData holds until the server answers the list
     * request sent here.
     */
    private void openWorkBlockOverlay(boolean teleportMode) {
        workBlockOverlayOpen = true;
        workBlockOverlayTeleport = teleportMode;
        workBlockScroll = 0;
        // The request goes out on every open, including teleport mode, so the list is refreshed
        // before a destination is picked.
        PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.RequestWorkBlockListPacket());
    }

    /**
     * Does nothing if the mod container is not found or no screen is current.
     */
    private void openConfigScreen() {
        // 隐藏仪表盘，打开配置界面
        ModList.get().getModContainerById("tlm_maid_manager").ifPresent(container -> {
            Screen parentScreen = Minecraft.getInstance().screen;
            if (parentScreen != null) {
                // The current screen, normally this dashboard, becomes the parent so leaving the
                // config screen returns here; the factory supplies TabletConfigSectionScreen for
                // each section.
                Minecraft.getInstance().setScreen(new ConfigurationScreen(container, parentScreen, (screen, type, config, title) -> {
                    return new TabletConfigSectionScreen(screen, type, config, title);
                }));
            }
        });
    }

    /**
     * Ticks since the last periodic poll; it keeps counting during the debounce window.
     */
    private int tickCounter = 0;
    /**
     * Starts at -1 and is overwritten in init; a mismatch with ClientMaidData's version triggers a
     * rebuild in tick.
     */
    private long lastDataVersion = -1;

    @Override
    public void tick() {
        super.tick();
        tickCounter++;
        // 随机唤起飘动：每100 tick判定一次
        randomWiggleTick++;
        // Rolled once every 100 ticks at 35%, which averages one wiggle about every 286 ticks.
        if (randomWiggleTick >= 100) {
            randomWiggleTick = 0;
            if (rand.nextFloat() < 0.35f) {
                MaidTailDecoration.triggerWiggle();
            }
        }

        // 操作后去抖动刷新：收集变更后一次性请求
        if (refreshDebounceTicks > 0) refreshDebounceTicks--;
        // Example: an action on tick T sets the flag; tick T+1 sends one packet and sets the
        // debounce to 5; actions during the next 5 ticks only set the flag and share one packet
        // sent when the counter reaches 0.
        if (refreshRequested && refreshDebounceTicks <= 0) {
            refreshRequested = false;
            refreshDebounceTicks = OP_REFRESH_DEBOUNCE;
            PacketDistributor.sendToServer(new RefreshMaidListPacket());
        }

        // 每秒向服务端请求最新数据（操作刷新期间跳过轮询）
        if (refreshDebounceTicks <= 0 && tickCounter >= REFRESH_INTERVAL) {
            // Because tickCounter is not reset during the debounce, a poll that came due meanwhile
            // fires on the first tick after the debounce ends.
            tickCounter = 0;
            PacketDistributor.sendToServer(new RefreshMaidListPacket());
        }

        // 检查数据版本，只在有变化时重建UI
        if (lastDataVersion != ClientMaidData.getVersion()) {
            // A version change discards any optimistic local edits to displayMaids and rebuilds
            // the rows from the synced list.
            lastDataVersion = ClientMaidData.getVersion();
            displayMaids = new ArrayList<>(ClientMaidData.getMaidList());
            rebuildRowButtons();
        }
    }

    /**
     * Removes the previous row buttons and creates new ones for the visible window; it is called
     * after any change to displayMaids or scrollOffset.
     */
    private void rebuildRowButtons() {
        // 清理旧按钮
        rowButtons.forEach(b -> this.removeWidget(b));
        rowButtons.clear();

        int listTop = topPos + LIST_TOP;
        // Evaluates to 4 rows, the same value used by renderMaidList and the mouse handlers.
        int visibleCount = (topPos + LIST_BOTTOM - listTop) / MAID_ENTRY_HEIGHT;
        // A list that shrank (a sync or a local delete) pulls the offset back into range.
        scrollOffset = Math.max(0, Math.min(scrollOffset, displayMaids.size() - visibleCount));

        // 在列表项右侧添加操作按钮
        for (int i = 0; i < visibleCount && i + scrollOffset < displayMaids.size(); i++) {
            // Captured per row because the lambdas below index displayMaids by position, which is
            // valid only until the next rebuild.
            final int idx = i + scrollOffset;
            SyncMaidListPacket.MaidData maid = displayMaids.get(idx);
            int y = listTop + i * MAID_ENTRY_HEIGHT;
            boolean isStored = maid.stored();
            // A negative distance marks a maid as offline, the same test renderMaidList uses;
            // stored maids are never counted as alive.
            boolean isAlive = !isStored && maid.distance() >= 0 && maid.isAlive();
            // 死亡判断：名字带 ☠，或在线但已死亡
            boolean isDead = !isStored && !isAlive && (getMaidDisplayName(maid).endsWith(" ☠") || (maid.distance() >= 0 && !maid.isAlive()));

            // Stored maids get a single 48-pixel summon button; live maids get teleport and store;
            // dead or film maids also get revive; every non-stored row gets a delete button at
            // leftPos + 313.
            if (isStored) {
                Button sb = Button.builder(Component.translatable("button.tlm_maid_manager.summon_stored"), b -> {
                    PacketDistributor.sendToServer(new SummonStoredMaidPacket(maid.uuid()));
                    requestRefresh();
                    // 乐观更新：立即将该女仆标记为在线+清除存储
                    displayMaids.set(idx, asOnline(maid));
                    rebuildRowButtons();
                }).bounds(leftPos + 263, y + 11, 48, 14)
                    .build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen));
                this.addRenderableWidget(sb);
                rowButtons.add(sb);
            } else {
                if (isAlive) {
                    // 传送按钮 → 打开工作方块覆盖层 (传送模式)
                    Button tp = Button.builder(Component.translatable("button.tlm_maid_manager.teleport"), b -> {
                        // The uuid is stored before the overlay opens because the overlay's row
                        // click reads it to build the teleport packet.
                        workBlockTeleportMaidUuid = maid.uuid();
                        openWorkBlockOverlay(true);
                    }).bounds(leftPos + 263, y + 11, 24, 14)
                            .build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen));
                    this.addRenderableWidget(tp);
                    rowButtons.add(tp);
                    // 存储按钮
                    Button st = Button.builder(Component.translatable("button.tlm_maid_manager.store"), b -> {
                        // Store sends the packet and waits for the debounced refresh instead of
                        // editing the local list.
                        PacketDistributor.sendToServer(new StoreMaidPacket(maid.uuid()));
                        requestRefresh();
                    }).bounds(leftPos + 288, y + 11, 24, 14)
                            .build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen));
                    this.addRenderableWidget(st);
                    rowButtons.add(st);
                }
                // Revive is offered for dead maids and for either film flag; it requests no
                // refresh, so the row updates on the regular poll.
                if (isDead || maid.film() || maid.hasFilm()) {
                    Button rev = Button.builder(Component.translatable("button.tlm_maid_manager.revive"), b -> {
                        PacketDistributor.sendToServer(new ReviveMaidPacket(maid.uuid()));
                    }).bounds(leftPos + 263, y + 11, 48, 14)
                            .build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen));
                    this.addRenderableWidget(rev);
                    rowButtons.add(rev);
                }
                // 删除按钮
                int delX = leftPos + 313;
                // Delete removes the row locally at once; the rebuild then clamps scrollOffset, so
                // a shorter list cannot leave the window past its end.
                Button db = Button.builder(Component.literal("✕"), b -> {
                    PacketDistributor.sendToServer(new RemoveMaidRecordPacket(maid.uuid()));
                    displayMaids.remove(idx);
                    rebuildRowButtons();
                }).bounds(delX, y + 11, 14, 14).build(b -> new NoShadowButton(b, () -> !workBlockOverlayOpen));
                this.addRenderableWidget(db);
                rowButtons.add(db);
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // warningHovers is rebuilt each frame: cleared here, filled by renderMaidList, then read
        // further down this same method for tooltips, so that order must stay.
        warningHovers.clear();
        // 尾饰装饰渲染（在面板之下）
        MaidTailDecoration.render(guiGraphics, leftPos + PAD1_WIDTH, topPos);

        // 主面板背景 — 两张pad贴图拼接
        RenderSystem.enableBlend();
        // PAD1 covers the first 256 pixels and PAD2 the next 122; PAD2's texture is sampled from a
        // 256×256 sheet.
        guiGraphics.blit(PAD1_TEXTURE, leftPos, topPos, 0, 0, PAD1_WIDTH, PANEL_HEIGHT, PAD1_WIDTH, PANEL_HEIGHT);
        guiGraphics.blit(PAD2_TEXTURE, leftPos + PAD1_WIDTH, topPos, 0, 0, PAD2_WIDTH, PANEL_HEIGHT, 256, 256);

        // 开机动画期间：除 pad 背景外不画其它内容（标题/分隔线/卡片/按钮/empty等都不画）
        if (bootAnimStartNs >= 0) {
            // Returning here also skips widget rendering, so no buttons are visible during the
            // animation; clicks and scrolls are blocked separately, but keys still work.
            renderBootAnimation(guiGraphics, mouseX, mouseY);
            return;
        }

        // 标题
        guiGraphics.drawString(this.font, this.title, leftPos + 12, topPos + 45, 0xFFFFFF, false);

        // 副标题：在线女仆数量 + 异常数量（始终计算）
        int onlineCount = ClientMaidData.getOnlineCount();
        // The total counts the local list, while the online and alert counts come from
        // ClientMaidData, so a local delete lowers the total before the next sync.
        int totalCount = this.displayMaids.size();
        int alertCount = ClientMaidData.getAlertCount();
        String subtitle = Component.translatable("screen.tlm_maid_manager.stats", onlineCount, totalCount, alertCount).getString();
        int subtitleW = this.font.width(subtitle);
        // Right-aligned so the text ends at leftPos + 250, left of the icon buttons that start at
        // leftPos + 260.
        guiGraphics.drawString(this.font, subtitle, leftPos + 250 - subtitleW, topPos + 46, 0x444444, false);

        // 标题下方分隔线
        guiGraphics.fill(leftPos + 8, topPos + 60, leftPos + 334, topPos + 61, 0x40000000);

        // 无女仆时的提示文字
        if (this.displayMaids.isEmpty()) {
            int emptyY = topPos + 130;
            int cx = leftPos + SCREEN_CENTER_X;
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.dashboard_empty"), cx, emptyY, 0x666666);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.dashboard_empty_shift"), cx, emptyY + 12, 0x666666);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.dashboard_empty_boot_anim"), cx, emptyY + 24, 0x666666);
        }

        // 渲染女仆列表 (覆盖层打开时也绘制)
        renderMaidList(guiGraphics, mouseX, mouseY);

        // 渲染按钮
        for (Renderable renderable : this.renderables) {
            // Widgets are drawn after the list, so buttons appear above the row backgrounds.
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // 设置按钮悬停提示 (仅在覆盖层关闭时渲染, 防止穿透)
        if (!workBlockOverlayOpen) {
            // Tooltips are skipped while the overlay is open so they cannot show through it.
            if (settingsButton != null && settingsButton.isHovered()) {
                guiGraphics.renderComponentTooltip(this.font,
                    List.of(Component.translatable("screen.tlm_maid_manager.settings")), mouseX, mouseY);
            }
            if (workBlockButton != null && workBlockButton.isHovered()) {
                guiGraphics.renderComponentTooltip(this.font,
                    List.of(Component.translatable("screen.tlm_maid_manager.work_blocks")), mouseX, mouseY);
            }
            if (augmentButton != null && augmentButton.isHovered()) {
                guiGraphics.renderComponentTooltip(this.font,
                    List.of(Component.translatable("screen.tlm_maid_manager.augment")), mouseX, mouseY);
            }
            if (storageButton != null && storageButton.isHovered()) {
                guiGraphics.renderComponentTooltip(this.font,
                    List.of(Component.translatable("screen.tlm_maid_manager.storage")), mouseX, mouseY);
            }
            // 警告图标悬停提示
            for (WarningHover w : warningHovers) {
                // Each icon's hover box is 9×9 from its top-left corner; only the first matching
                // icon shows a tooltip.
                if (mouseX >= w.x && mouseX < w.x + 9 && mouseY >= w.y && mouseY < w.y + 9) {
                    guiGraphics.renderComponentTooltip(this.font, w.lines, mouseX, mouseY);
                    break;
                }
            }
        }

        // 工作方块覆盖层绘制 (先 flush 已绘制的内容)
        if (workBlockOverlayOpen) {
            // Flushing first commits the list and buttons, so the overlay texture is drawn over
            // them.
            guiGraphics.flush();
            renderWorkBlockOverlay(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Each bar uses 47 pixels, its icon sits at +48 and is 9 wide, and the value text starts at
     * +58, so 69 leaves room before the next bar.
     */
    private static final int BAR_STEP = 69;      // 每个属性栏占用的宽度

    // 警告悬停区域 (每帧在render中收集)
    private final List<WarningHover> warningHovers = new ArrayList<>();
    /**
     * Screen position of one warning icon and the reason lines shown when it is hovered.
     */
    private record WarningHover(int x, int y, List<Component> lines) {}

    /**
     * The dialog is centred on leftPos + 171: px = leftPos + 171 − 128 = leftPos + 43, with its
     * top at topPos + 62.
     */
    private void renderWorkBlockOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int pw = WORK_BLOCK_PANEL_W, ph = WORK_BLOCK_PANEL_H;
        int px = leftPos + SCREEN_CENTER_X - pw / 2;
        int py = topPos + 62;
        // 对话框贴图
        guiGraphics.blit(WORK_BLOCK_PANEL, px, py, 0, 0, pw, ph, 256, 256);
        // Without this flush, the text and fills below could be batched under the dialog texture.
        guiGraphics.flush(); // 关键:让贴图在接下来的文字/色块之前落盘
        Component title = Component.translatable(workBlockOverlayTeleport
            ? "screen.tlm_maid_manager.work_block_teleport_title"
            : "screen.tlm_maid_manager.work_blocks");
        guiGraphics.drawCenteredString(this.font, title, px + pw / 2, py + 8, 0xFFFFFF);
        // 标题分割线
        guiGraphics.fill(px + 8, py + 20, px + pw - 8, py + 21, 0x40000000);
        // 关闭按钮
        int cx = px + pw - 18, cy = py + 4;
        // This hit box is repeated in handleWorkBlockOverlayClick; both must change together.
        boolean cHover = mouseX >= cx && mouseX < cx + 14 && mouseY >= cy && mouseY < cy + 14;
        guiGraphics.blitSprite(cHover ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, cx, cy, 14, 14);
        guiGraphics.drawCenteredString(this.font, Component.literal("✕"), cx + 7, cy + 3, 0xFFFFFF);
        // 工作方块列表
        List<WorkBlockListPacket.Entry> blocks = ClientWorkBlockData.getWorkBlocks();
        int entryH = 30;
        int listTop = py + 30;
        int listBot = py + ph - 8;
        // (161 − 8 − 30) / 30 = 4 rows are visible.
        int visible = (listBot - listTop) / entryH;
        int maxScroll = Math.max(0, blocks.size() - visible);
        // mouseScrolled changes workBlockScroll without bounds, so it is pulled back into [0,
        // maxScroll] here on each frame.
        workBlockScroll = Mth.clamp(workBlockScroll, 0, maxScroll);
        for (int i = 0; i < visible && i + workBlockScroll < blocks.size(); i++) {
            WorkBlockListPacket.Entry e = blocks.get(i + workBlockScroll);
            int ey = listTop + i * entryH;
            // Uses the same inclusive edges as the click test, so the highlighted row is the one a
            // click acts on.
            boolean hover = mouseX >= px + 8 && mouseX <= px + pw - 8 && mouseY >= ey && mouseY <= ey + entryH - 2;
            guiGraphics.fill(px + 8, ey, px + pw - 8, ey + entryH - 2, hover ? 0x44000000 : 0x22000000);
            // 名称
            guiGraphics.drawString(this.font, e.name(), px + 12, ey + 3, 0xFFFFFF, false);
            // 坐标 + 维度(方块所属) 第二行
            Component dimText = Component.literal(String.format("(%d, %d, %d) ", e.x(), e.y(), e.z()))
                .append(com.bradazo.tlmmaidmanager.client.util.DimensionNames.component(e.dimension()));
            guiGraphics.drawString(this.font, dimText, px + 12, ey + 16, 0x666666, false);
            // 删除按钮 (仅绑定模式显示)
            if (!workBlockOverlayTeleport) {
                // Drawn 26 pixels from the dialog's right edge and 8 pixels into the row; the
                // click handler tests the same 12×12 box.
                int dx = px + pw - 26, dy = ey + 8;
                boolean dHover = mouseX >= dx && mouseX < dx + 12 && mouseY >= dy && mouseY < dy + 12;
                guiGraphics.blitSprite(dHover ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, dx, dy, 12, 12);
                guiGraphics.drawCenteredString(this.font, Component.literal("✕"), dx + 6, dy + 2, 0xFFFFFF);
            }
        }
        // Shown when the cached list is empty, including before the server answers the request
        // from openWorkBlockOverlay.
        if (blocks.isEmpty()) {
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.work_block_empty"), px + pw / 2, listTop + 20, 0x666666);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.work_block_empty_hint"), px + pw / 2, listTop + 32, 0x666666);
        }
    }

    /**
     * Returns true on every path, so while the overlay is open no click reaches the widgets
     * beneath it; any button other than the left one is swallowed.
     */
    private boolean handleWorkBlockOverlayClick(double mouseX, double mouseY, int button) {
        if (button != 0) return true;
        int pw = WORK_BLOCK_PANEL_W, ph = WORK_BLOCK_PANEL_H;
        int px = leftPos + SCREEN_CENTER_X - pw / 2;
        int py = topPos + 62;
        // 关闭按钮
        int cx = px + pw - 18, cy = py + 4;
        // The close box is checked before the rows, so it wins even though it lies above the list.
        if (mouseX >= cx && mouseX < cx + 14 && mouseY >= cy && mouseY < cy + 14) {
            workBlockOverlayOpen = false;
            return true;
        }
        // 列表项
        List<WorkBlockListPacket.Entry> blocks = ClientWorkBlockData.getWorkBlocks();
        int entryH = 30;
        int listTop = py + 30;
        int listBot = py + ph - 8;
        int visible = (listBot - listTop) / entryH;
        for (int i = 0; i < visible && i + workBlockScroll < blocks.size(); i++) {
            WorkBlockListPacket.Entry e = blocks.get(i + workBlockScroll);
            int ey = listTop + i * entryH;
            // Rows use inclusive bounds; a click that misses every row still returns true at the
            // end.
            if (mouseX < px + 8 || mouseX > px + pw - 8 || mouseY < ey || mouseY > ey + entryH - 2) continue;
            if (workBlockOverlayTeleport) {
                // The overlay closes even when no maid uuid is set, in which case nothing is sent.
                if (workBlockTeleportMaidUuid != null) {
                    PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket(
                        workBlockTeleportMaidUuid, e.dimension(), e.x(), e.y(), e.z()));
                }
                workBlockOverlayOpen = false;
            } else {
                // 删除按钮区域
                int dx = px + pw - 26, dy = ey + 8;
                // Delete only sends the packet; the row stays until ClientWorkBlockData is
                // updated.
                if (mouseX >= dx && mouseX < dx + 12 && mouseY >= dy && mouseY < dy + 12) {
                    PacketDistributor.sendToServer(new com.bradazo.tlmmaidmanager.network.message.RemoveWorkBlockPacket(
                        e.dimension(), e.x(), e.y(), e.z(), e.name()));
                }
            }
            // In bind mode, a click on a row outside its delete box is consumed without any
            // action.
            return true;
        }
        return true;
    }

    /**
     * 节流刷新：标记待刷新，由 tick() 统一发包，避免同 tick 多批量操作重复请求。
     */
    private void requestRefresh() { refreshRequested = true; }

    /**
     * Produces a translated status prefixed by a middle dot, drawn after the name.
     */
    private static String statusSuffix(String key) {
        return "· " + Component.translatable(key).getString();
    }

    // ── 入场开机动画 ──
    private boolean isBootAnimating() { return bootAnimStartNs >= 0; }

    /**
     * 开机动画（单次）：
     *   0-4 tick：头像由上方加速滑入，小体积
     *   4-7 tick：回弹至中心位置并放大到终态 scale
     *   7-10 tick：终态静帧
     *   10-13 tick：整屏内容向上滑出屏幕
     * 之后自动结束，正常渲染仪表盘内容。
     */
    private void renderBootAnimation(GuiGraphics g, int mouseX, int mouseY) {
        // 50,000,000 ns is one tick at 20 ticks per second, so the clock runs on wall time
        // regardless of game ticks; for example, 200 ms after opening gives 4.0 ticks.
        float elapsedTicks = (Util.getNanos() - bootAnimStartNs) / 50_000_000f;
        // Past the cap, the start is cleared so the next frame draws the normal dashboard.
        if (elapsedTicks >= BOOT_ANIM_TOTAL) {
            bootAnimStartNs = -1L;
            return; // 主动画结束，下一帧正常渲染
        }
        // Covers the panel's inner area; cx = leftPos + 6 + 165 = leftPos + 171, matching
        // SCREEN_CENTER_X, and cy = topPos + 144.
        int w = 330, h = 209;
        int x = leftPos + 6, y = topPos + 40;
        int cx = x + w / 2, cy = y + h / 2;

        // 头像相对初始位置的 y 偏移（以屏高 h 为基准）
        float yOff = 0f;
        float scale = 1f;
        // 整屏滑出量（动画末尾）
        float exitOff = 0f;

        // The phase bounds are 4, 7, 10 and 13 ticks of elapsed wall time.
        if (elapsedTicks < 4f) {
            // 进场：从屏外上方加速滑入
            float t = elapsedTicks / 4f;
            // Squared progress eases the slide in; at 2 ticks, t = 0.5 and p = 0.25, so yOff =
            // (−0.25 + 0.1125) × 209 ≈ −28.7.
            float p = t * t;
            yOff = Mth.lerp(p, -0.25f, 0.2f) * h;
            scale = BOOT_ICON_START_SCALE;
        } else if (elapsedTicks < 7f) {
            // 回弹至目标位置，同时缓慢放大 scale
            float t = (elapsedTicks - 4f) / 3f;
            // In this phase, yOff moves linearly from 0.1 × h to 0.
            yOff = Mth.lerp(t, 0.1f, 0f) * h;
            // The growth holds at 0 for the first third of the phase, then rises linearly; at 6
            // ticks, grow = 0.5, so scale = 0.85 + 0.45 × 0.5 = 1.075.
            float grow = Mth.clamp((t - 0.33333334f) / 0.6666667f, 0f, 1f);
            scale = BOOT_ICON_START_SCALE + (BOOT_ICON_SCALE - BOOT_ICON_START_SCALE) * grow;
        } else if (elapsedTicks < 10f) {
            // 终态静帧
            yOff = 0f;
            scale = BOOT_ICON_SCALE;
        } else {
            // 退场：整屏内容（黑底 + 头像）一起向上滑出
            float t = (elapsedTicks - 10f) / 3f;
            // The exit finishes at 13 ticks, which ends the animation well before BOOT_ANIM_TOTAL.
            if (t >= 1f) { bootAnimStartNs = -1L; return; }
            // The whole layer slides up by its own height over 3 ticks.
            exitOff = -t * h;
            scale = BOOT_ICON_SCALE;
        }

        if (elapsedTicks < 10f) {
            // 入场/放大/静帧阶段：先铺黑底，以实色覆盖，再画头像
            g.fill(x, y, x + w + 1, y + h + 1, 0xFF000000);
            // The icon is centred horizontally on the panel and moved vertically by yOff.
            int icx = cx;
            int icy = (int) (cy + yOff);
            int halfH = 58;
            // 58 is about half of the largest scaled icon; the icon is skipped when it would cross
            // the black area's edges. At 0 ticks, yOff ≈ −52, so only black shows.
            if (icy - halfH < y || icy + halfH > y + h) return;
            drawBootIcon(g, icx, icy, scale);
        } else {
            // 退场阶段：整屏做滑出变换（包括黑底和头像），屏外部分隐藏
            g.enableScissor(x, y, x + w + 1, y + h + 1);
            // The scissor clips the sliding layer to the panel's inner area, and push/pop confines
            // the translation to this layer.
            g.pose().pushPose();
            g.pose().translate(0f, exitOff, 0f);
            // The fill starts one pixel further up and left than in the earlier phases.
            g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
            int icx = cx;
            int icy = (int) (cy + yOff);
            drawBootIcon(g, icx, icy, scale);
            g.pose().popPose();
            g.disableScissor();
        }
    }

    /** 以 (cx, cy) 为中心用 scale 绘制 90x90 贴图。 */
    private void drawBootIcon(GuiGraphics g, int cx, int cy, float scale) {
        // Translating before scaling makes the scale pivot on (cx, cy), because the blit is
        // centred on the origin.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0f);
        g.pose().scale(scale, scale, 1f);
        int iw = BOOT_ICON_SIZE, ih = BOOT_ICON_SIZE;
        g.blit(BOOT_ICON, -iw / 2, -ih / 2, 0, 0, iw, ih, iw, ih);
        g.pose().popPose();
    }

    /** 构造"上线"状态的 MaidData（召唤存储女仆后立即显示，实际数据由下次刷新覆盖） */
    private SyncMaidListPacket.MaidData asOnline(SyncMaidListPacket.MaidData m) {
        // Rebuilt positionally: every argument is copied except the literal true, 0 and false, so
        // it must follow the MaidData component order; the next sync replaces this copy.
        return new SyncMaidListPacket.MaidData(m.uuid(), m.name(), m.health(), m.maxHealth(),
            m.taskName(), m.taskUid(), m.isSitting(), true, 0,
            m.backpackSize(), m.backpackMax(), m.dimension(), m.posX(), m.posY(), m.posZ(),
            m.armor(), m.exp(), m.favLevel(), m.favPercent(), m.homeMode(), m.pickup(), m.rideable(), m.schedule(),
            false, m.modelId(), m.film(), m.hasFilm());
    }

    /**
     * 获取女仆显示名称：
     * - 如果有自定义名称(name非空)，使用自定义名称
     * - 如果是存储历史女仆(stored=true 且无自定义名)，使用modelId从customPackLoader获取默认名称
     * - 否则使用原始名称
     */
    private String getMaidDisplayName(SyncMaidListPacket.MaidData maid) {
        // 有自定义名称，直接使用
        if (!maid.stored() || (maid.name() != null && !maid.name().isEmpty())) {
            // Any non-stored maid returns its name as is, even null or empty; stored maids return
            // it only when it is non-empty.
            return maid.name();
        }
        // 存储历史女仆，尝试获取默认名称
        if (maid.modelId() != null && !maid.modelId().isEmpty()) {
            // A stored maid without a name falls back to the display name of its model from the
            // loaded model packs.
            Optional<MaidModelInfo> modelInfoOpt = CustomPackLoader.MAID_MODELS.getInfo(maid.modelId());
            if (modelInfoOpt.isPresent()) {
                MaidModelInfo modelInfo = modelInfoOpt.get();
                // The model name is passed through ParseI18n, so a translation key resolves to
                // localized text.
                return ParseI18n.parse(modelInfo.getName()).getString();
            }
        }
        // 回退：使用原始名称
        return maid.name();
    }

    /**
     * Draws the same visible window, from scrollOffset, that rebuildRowButtons used for the
     * buttons.
     */
    private void renderMaidList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listTop = topPos + LIST_TOP;
        int listBottom = topPos + LIST_BOTTOM;
        int visibleCount = (listBottom - listTop) / MAID_ENTRY_HEIGHT;

        for (int i = 0; i < visibleCount && i + scrollOffset < displayMaids.size(); i++) {
            SyncMaidListPacket.MaidData maid = displayMaids.get(i + scrollOffset);
            int y = listTop + i * MAID_ENTRY_HEIGHT;
            // A negative distance means offline, the same test as in rebuildRowButtons.
            boolean maidOffline = maid.distance() < 0;
            // Hover highlighting is off while the overlay is open; the highlight spans the full
            // row width up to leftPos + 330.
            boolean entryHovered = !workBlockOverlayOpen && mouseX >= leftPos + 12 && mouseX <= leftPos + 330 && mouseY >= y && mouseY <= y + MAID_ENTRY_HEIGHT - 2;
            int bgColor = entryHovered ? 0x48000000 : 0x26000000;
            guiGraphics.fill(leftPos + 12, y, leftPos + 330, y + MAID_ENTRY_HEIGHT - 2, bgColor);

            // ===== 第一行：名称 + 状态 + 警告 =====
            String raw = getMaidDisplayName(maid);
            // Dead when online but not alive, or when the name carries the ☠ suffix; the suffix is
            // then stripped so the name is shown without it.
            boolean deadFlag = !maidOffline && !maid.isAlive() || raw.endsWith(" ☠");
            String cleanName = deadFlag ? raw.replace(" ☠", "") : raw;
            Config.ListStatusMode mode = Config.LIST_STATUS_MODE.get();

            // 名称颜色: 死亡(默认模式红)/下线灰/在线白
            int nameColor;
            // In modes other than FOLLOW_NAME, a dead maid's name is red; otherwise dead and
            // offline names are dark grey and online names are white.
            if (deadFlag && mode != Config.ListStatusMode.FOLLOW_NAME) nameColor = 0xFF5555;
            else if (maidOffline || deadFlag) nameColor = 0x333333;
            else nameColor = 0xFFFFFF;

            String status = null;
            int statusColor = 0;
            // Film maids get no status text, and modes other than DEFAULT and FOLLOW_NAME leave
            // status null.
            if (!maid.film()) {
                if (mode == Config.ListStatusMode.DEFAULT) {
                    if (deadFlag) { status = statusSuffix("screen.tlm_maid_manager.dead"); statusColor = 0xFF5555; }
                    else if (maidOffline) { status = statusSuffix("screen.tlm_maid_manager.offline"); statusColor = 0x333333; }
                    else { status = statusSuffix("screen.tlm_maid_manager.online"); statusColor = 0x55FF55; }
                } else if (mode == Config.ListStatusMode.FOLLOW_NAME) {
                    if (deadFlag) { status = statusSuffix("screen.tlm_maid_manager.dead"); statusColor = 0x333333; }
                    else if (maidOffline) { status = statusSuffix("screen.tlm_maid_manager.offline"); statusColor = 0x333333; }
                    else { status = statusSuffix("screen.tlm_maid_manager.online"); statusColor = 0xFFFFFF; }
                }
            }

            guiGraphics.drawString(this.font, cleanName, leftPos + 14, y + 4, nameColor, false);
            // cursorX advances past the name and status so the warning icon follows them.
            int cursorX = leftPos + 14 + this.font.width(cleanName) + 2;
            if (status != null) {
                guiGraphics.drawString(this.font, status, cursorX, y + 4, statusColor, false);
                cursorX += this.font.width(status) + 2;
            }

            // 警告图标 (⚠ 黄色) - 警告原因收集为 tooltip
            List<Component> warningReasons = new ArrayList<>();
            // Example: 6 of 20 health gives 30, which warns when the configured threshold is 30 or
            // more.
            if (!maidOffline && Config.SHOW_HEALTH_WARNING.get()
                    && maid.maxHealth() > 0 && (maid.health() / maid.maxHealth() * 100) <= Config.HEALTH_WARNING_THRESHOLD.get()) {
                warningReasons.add(Component.translatable("screen.tlm_maid_manager.warn_health",
                    (int)(maid.health() / maid.maxHealth() * 100)));
            }
            // Compared by cross-multiplication; 27 of 36 slots at a threshold of 75 gives 2700 ≥
            // 2700, so it warns.
            if (!maidOffline && Config.SHOW_BACKPACK_WARNING.get()
                    && maid.backpackMax() > 0 && (maid.backpackSize() * 100 >= maid.backpackMax() * Config.INVENTORY_WARNING_THRESHOLD.get())) {
                warningReasons.add(Component.translatable("screen.tlm_maid_manager.warn_backpack",
                    (int)(maid.backpackSize() * 100.0f / maid.backpackMax())));
            }
            if (!warningReasons.isEmpty()) {
                guiGraphics.drawString(this.font, "⚠", cursorX, y + 4, 0xFFAA00, false);
                // The hover box is recorded here and read by render after the list is drawn.
                warningHovers.add(new WarningHover(cursorX, y + 4, warningReasons));
            }

            // ===== 第二行：图标属性进度条 或离线位置 =====
            if (maidOffline) {
                // 离线：胶片 / 存储 / 墓碑位置 / 坐标，统一灰色
                if (maid.film()) {
                    // The order is film, stored, hasFilm, tombstone position, then plain
                    // coordinates; the first match sets the grey second line.
                    guiGraphics.drawString(this.font, Component.translatable("screen.tlm_maid_manager.film"),
                        leftPos + 14, y + 20, 0x555555, false);
                } else if (maid.stored()) {
                    guiGraphics.drawString(this.font, Component.translatable("screen.tlm_maid_manager.stored"),
                        leftPos + 14, y + 20, 0x555555, false);
                } else if (maid.hasFilm()) {
                    guiGraphics.drawString(this.font, Component.translatable("screen.tlm_maid_manager.film"),
                        leftPos + 14, y + 20, 0x555555, false);
                } else if (deadFlag) {
                    Component tombPosText = Component.translatable("screen.tlm_maid_manager.tombstone_at",
                        maid.posX(), maid.posY(), maid.posZ(),
                        com.bradazo.tlmmaidmanager.client.util.DimensionNames.component(maid.dimension()));
                    guiGraphics.drawString(this.font, tombPosText, leftPos + 14, y + 20, 0x555555, false);
                } else {
                    Component posText = Component.literal(String.format("(%d, %d, %d) ", maid.posX(), maid.posY(), maid.posZ()))
                        .append(com.bradazo.tlmmaidmanager.client.util.DimensionNames.component(maid.dimension()));
                    guiGraphics.drawString(this.font, posText, leftPos + 14, y + 20, 0x555555, false);
                }
            } else {
                // 属性栏是否绘入由配置决定，无则留空不缩进文字
                int curX = leftPos + 14;
                // Each enabled bar shifts curX by BAR_STEP, so disabled bars leave no gap.
                if (Config.LIST_SHOW_HEALTH.get()) {
                    // Math.max(1, maxHealth) keeps the bar's divisor from being zero.
                    renderStatBar(guiGraphics, curX, y + 20, 0, 18, maid.health(), Math.max(1, maid.maxHealth()), String.format("%.0f", maid.health()));
                    curX += BAR_STEP;
                }
                if (Config.LIST_SHOW_ARMOR.get()) {
                    // The bar is capped at 20 armour while the text shows the raw value.
                    renderStatBar(guiGraphics, curX, y + 20, 9, 23, Math.min(maid.armor(), 20f), 20.0, String.format("%.0f", maid.armor()));
                    curX += BAR_STEP;
                }
                if (Config.LIST_SHOW_EXP.get()) {
                    // Levels are 120 experience each; 250 exp shows level 2 with the bar at
                    // 10/120.
                    int lvl = maid.exp() / 120;
                    int inLvl = maid.exp() % 120;
                    renderStatBar(guiGraphics, curX, y + 20, 18, 28, inLvl, 120, String.valueOf(lvl));
                    curX += BAR_STEP;
                }
                if (Config.LIST_SHOW_FAVORABILITY.get()) {
                    // favPercent is scaled by 100 to fill against 100, and the number shown is the
                    // level.
                    renderStatBar(guiGraphics, curX, y + 20, 27, 33, (int)(maid.favPercent() * 100), 100, String.valueOf(maid.favLevel()));
                    curX += BAR_STEP;
                }
                // 属性栏与扩展文本之间仅做间距，不额外插竖杠
                // 扩展文本
                if (Config.LIST_SHOW_TASK.get()) {
                    // Text items after the bars are spaced 6 pixels apart by advancing curX by
                    // their width.
                    Component t = Component.literal(maid.taskName());
                    guiGraphics.drawString(this.font, t, curX, y + 20, 0x444444, false);
                    curX += this.font.width(t) + 6;
                }
                if (Config.LIST_SHOW_DIMENSION.get()) {
                    Component dim = com.bradazo.tlmmaidmanager.client.util.DimensionNames.component(maid.dimension());
                    guiGraphics.drawString(this.font, dim, curX, y + 20, 0x666666, false);
                    curX += this.font.width(dim) + 6;
                }
                if (Config.LIST_SHOW_SIT.get()) {
                    Component sitTxt = Component.translatable(maid.isSitting() ? "screen.tlm_maid_manager.sitting" : "screen.tlm_maid_manager.standing");
                    guiGraphics.drawString(this.font, sitTxt, curX, y + 20, 0x666666, false);
                    curX += this.font.width(sitTxt) + 6;
                }
                if (Config.LIST_SHOW_DISTANCE.get()) {
                    // When no level is loaded, or the maid's dimension is empty, the distance is
                    // shown instead of the other-dimension message.
                    String playerDim = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.dimension().location().toString() : null;
                    Component distTxt;
                    if (playerDim != null && !maid.dimension().isEmpty() && !maid.dimension().equals(playerDim)) {
                        distTxt = Component.translatable("screen.tlm_maid_manager.not_same_dimension");
                    } else {
                        // Shown with the literal unit 格 appended, not a translated string.
                        distTxt = Component.literal(maid.distance() + "格");
                    }
                    guiGraphics.drawString(this.font, distTxt, curX, y + 20, 0x666666, false);
                    curX += this.font.width(distTxt) + 6;
                }
            }
        }

        // 滚动条
        if (displayMaids.size() > visibleCount) {
            // The scrollbar thumb is at least 20 pixels; with 10 maids it is 4/10 × 144 = 57, and
            // an offset of 3 puts it 43 pixels below listTop.
            int scrollbarHeight = Math.max(20, (int)((float)visibleCount / displayMaids.size() * (listBottom - listTop)));
            int scrollbarY = listTop + (int)((float)scrollOffset / displayMaids.size() * (listBottom - listTop));
            guiGraphics.fill(leftPos + 328, scrollbarY, leftPos + 331, scrollbarY + scrollbarHeight, 0xFF888888);
        }
    }

    /**
     * Centres by subtracting half the text width, with no shadow, to match the rest of the panel
     * text.
     */
    private void drawCenteredText(GuiGraphics guiGraphics, Component text, int centerX, int y, int color) {
        guiGraphics.drawString(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    /**
     * Draws a 47×9 frame, a fill clipped to the percentage, the icon at x + 48, and half-size
     * value text at x + 58.
     */
    private void renderStatBar(GuiGraphics guiGraphics, int x, int y, int iconU, int fillV, double actual, double max, String numText) {
        // 进度条 (侧边栏纹理):
        // iconU: 图标U列 (0=HP, 9=护甲, 18=等级, 27=好感), iconV=0
        // 底框: UV(0,9), 47x9
        // 填充: UV(2,fillV), 宽度 = 43 * pct, 高 5
        // 数值文字(缩小一半): 图标右侧

        int barW = 47, barH = 9;
        int pad = 2;
        // The percentage is clamped to [0, 1] and divided by at least 1.
        double pct = Math.max(0, Math.min(1, actual / Math.max(1, max)));

        // 图标（固定位置, x+48处）
        guiGraphics.blit(SIDE_TEXTURE, x + 48, y, iconU, 0, 9, 9);

        // 底框
        guiGraphics.blit(SIDE_TEXTURE, x, y, 0, 9, 47, 9);

        // 填充: 裁剪宽度按百分比
        int fillW = (int)((barW - pad * 2) * pct);
        // The fill is 43 × pct pixels wide (21 at 0.5) and 5 pixels tall, inset 2 pixels inside
        // the frame.
        guiGraphics.blit(SIDE_TEXTURE, x + pad, y + pad, 2, fillV, fillW, barH - pad * 2);

        // 数值文字（缩小, 位于图标右侧）
        guiGraphics.pose().pushPose();
        // At half scale, screen coordinates are doubled: x becomes (x + 58) × 2, and y × 2 + 4
        // places the text 2 screen pixels below y.
        guiGraphics.pose().scale(0.5f, 0.5f, 1.0f);
        guiGraphics.drawString(this.font, numText, (x + 58) * 2, (y) * 2 + barH / 2, 0x222222, false);
        guiGraphics.pose().popPose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is blocked during the boot animation.
        if (isBootAnimating()) return true; // 入场动画期间屏蔽
        if (workBlockOverlayOpen) {
            // Overlay scrolling is left unbounded here and clamped at render time.
            workBlockScroll -= (int) scrollY;
            return true;
        }
        int listTop = topPos + LIST_TOP;
        int listBottom = topPos + LIST_BOTTOM;
        int visibleCount = (listBottom - listTop) / MAID_ENTRY_HEIGHT;
        int maxScroll = Math.max(0, displayMaids.size() - visibleCount);

        // Scrolling up (positive scrollY) lowers the offset, kept within [0, size − 4].
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)scrollY));
        // The row buttons are tied to row positions, so a new offset needs new buttons.
        rebuildRowButtons();
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are blocked during the boot animation.
        if (isBootAnimating()) return true; // 入场动画期间屏蔽
        // The overlay handler consumes every click while the overlay is open.
        if (workBlockOverlayOpen) return handleWorkBlockOverlayClick(mouseX, mouseY, button);
        int listTop = topPos + LIST_TOP;
        int listBottom = topPos + LIST_BOTTOM;
        int visibleCount = (listBottom - listTop) / MAID_ENTRY_HEIGHT;

        for (int i = 0; i < visibleCount && i + scrollOffset < displayMaids.size(); i++) {
            int y = listTop + i * MAID_ENTRY_HEIGHT;
            if (mouseX >= leftPos + 12 && mouseX <= leftPos + ENTRY_CLICK_MAX_X
                && mouseY >= y && mouseY <= y + MAID_ENTRY_HEIGHT - 2) {
                SyncMaidListPacket.MaidData maid = displayMaids.get(i + scrollOffset);
                // Only online or stored maids open the detail screen, with this dashboard passed
                // in; clicks on other rows are still consumed.
                if (maid.distance() >= 0 || maid.stored()) {
                    this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    // 点击时触发一次头饰飘动
                    MaidTailDecoration.triggerWiggle();
                    Minecraft.getInstance().setScreen(new MaidDetailScreen(maid, this));
                }
                return true;
            }
        }
        // Clicks outside every row go to the widgets, including row buttons right of
        // ENTRY_CLICK_MAX_X.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The tablet key closes the screen outright via setScreen(null), after telling
        // InitKeyMapping about the close.
        if (InitKeyMapping.isOpenTabletKey(keyCode)) {
            InitKeyMapping.markTabletKeyClose();
            // 关闭仪表盘
            this.minecraft.setScreen(null);
            return true;
        }
        // With the overlay open, Esc or E close only the overlay and leave the dashboard open.
        if (workBlockOverlayOpen && (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_E)) {
            workBlockOverlayOpen = false;
            return true;
        }
        // E 键或 ESC 关闭仪表盘
        if (keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Outside the overlay, both E and Esc close the dashboard through onClose.
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Keeps the game running in single player while the dashboard is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /** 自定义按钮: 覆盖isHovered, 可按条件关闭鼠标悬停; 文字不带阴影 */
    public static class NoShadowButton extends Button {
        /**
         * Checked on every isHovered call, so hover can change immediately when the overlay opens
         * or closes.
         */
        private final BooleanSupplier interactive;

        public NoShadowButton(Button.Builder builder) {
            this(builder, () -> true);
        }

        public NoShadowButton(Button.Builder builder, BooleanSupplier interactive) {
            super(builder);
            this.interactive = interactive;
        }

        @Override
        public boolean isHovered() {
            // When the supplier returns false, the button reports no hover, so it is drawn without
            // its highlight.
            return interactive.getAsBoolean() && super.isHovered();
        }

        @Override
        public void renderString(GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int color) {
            Component renderMsg = this.getMessage();
            // Equals Y + (H − 9) / 2 + 1; for a 20-pixel button at Y = 100, (200 + 11) / 2 + 1 =
            // 106.
            int tY = (this.getY() * 2 + this.getHeight() - 9) / 2 + 1;
            int cx = this.getX() + this.getWidth() / 2;
            guiGraphics.drawString(font, renderMsg, cx - font.width(renderMsg) / 2, tY, color, false);
        }
    }
}
