/*
 * Shows one maid's details on the client and lets the player summon, store, sit, rename and
 * reconfigure her by sending packets to the server. The screen keeps a MaidData snapshot in
 * `maid`, and `init` builds every widget from it. `tick` polls the server on timers, re-reads
 * `ClientMaidData` when its version counter changes, and calls `init` again when the stored flag
 * flips. `refreshClientMaid` looks for a live `EntityMaid` near the maid or the player, or falls
 * back to a cached proxy, and the model and stats are drawn from whichever it finds. `render`
 * draws the pads, model, stats, header, inventory view and task panel, then the widgets and
 * tooltips. The rename icons are drawn by hand and hit-tested in `mouseClicked`.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.BaubleButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TouhouImageButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TouhouStateSwitchButton;
import com.github.tartaricacid.touhoulittlemaid.compat.curios.CuriosCompat;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.data.ClientMaidStatusCache;
import com.bradazo.tlmmaidmanager.client.data.ClientPreciseScheduleData;
import com.bradazo.tlmmaidmanager.client.gui.MaidTailDecoration;
import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;
import com.bradazo.tlmmaidmanager.client.util.DimensionNames;
import com.bradazo.tlmmaidmanager.client.util.RemoteMaidDataCache;
import com.bradazo.tlmmaidmanager.network.message.BatchSetModePacket;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidBackpackPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.RefreshMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestMaidStatusPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestRemoteMaidDataPacket;
import com.bradazo.tlmmaidmanager.network.message.SetMaidConfigPacket;
import com.bradazo.tlmmaidmanager.network.message.SetMaidModePacket;
import com.bradazo.tlmmaidmanager.network.message.StoreMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonStoredMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The parent screen is kept and restored by the back button, E, Escape and `onClose`. The tablet
 * key instead closes to the game.
 */
@OnlyIn(Dist.CLIENT)
public class MaidDetailScreen extends Screen {

    // ---- 纹理 ----
    private static final ResourceLocation SIDE_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/maid_gui_side.png");
    private static final ResourceLocation TASK_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/maid_gui_task.png");
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/maid_gui_button.png");
    private static final ResourceLocation PRECISE_SCHEDULE_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/schedule_precise.png");
    private static final ResourceLocation BAUBLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_bauble.png");
    private static final ResourceLocation BAUBLE_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/bauble_button.png");
    private static final ResourceLocation CURIOS_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_curios.png");
    /**
     * Index 0 is the helmet icon and index 3 the boots icon. `drawArmorSlots` pairs icon 0 with
     * armor index 3, so icon index runs opposite to the armor list index.
     */
    private static final ResourceLocation[] ARMOR_EMPTY_ICONS = {
            ResourceLocation.withDefaultNamespace("textures/item/empty_armor_slot_helmet.png"),
            ResourceLocation.withDefaultNamespace("textures/item/empty_armor_slot_chestplate.png"),
            ResourceLocation.withDefaultNamespace("textures/item/empty_armor_slot_leggings.png"),
            ResourceLocation.withDefaultNamespace("textures/item/empty_armor_slot_boots.png")};
    private static final ResourceLocation MAIN_HAND_EMPTY_ICON = ResourceLocation.withDefaultNamespace("textures/item/empty_slot_sword.png");
    private static final ResourceLocation OFF_HAND_EMPTY_ICON = ResourceLocation.withDefaultNamespace("textures/item/empty_armor_slot_shield.png");
    private static final ResourceLocation BACK_SHOW_EMPTY_ICON = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/slot/empty_back_show_slot.png");
    private static final ResourceLocation TANK_INPUT_EMPTY_ICON = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/slot/tank_input_slot.png");
    private static final ResourceLocation TANK_OUTPUT_EMPTY_ICON = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/slot/tank_output_slot.png");
    private static final ResourceLocation PAD1_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad1.png");
    private static final ResourceLocation PAD2_TEXTURE = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/pad2.png");
    /**
     * Vanilla slot background sprite. It is drawn 18x18, one pixel up and left of the 16x16 item,
     * and only when `drawOriginalSlot` is asked for a background.
     */
    private static final ResourceLocation SLOT_SPRITE = ResourceLocation.fromNamespaceAndPath("minecraft", "container/slot");

    // ---- 数据 ----
    private SyncMaidListPacket.MaidData maid;
    /**
     * Rebuilt every frame. `render` clears it, `drawOriginalSlot` adds each non-empty stack it
     * draws, and `renderItemTooltip` scans it after the widgets are drawn.
     */
    private final List<HoverItem> hoverItems = new ArrayList<>();

    /**
     * Screen-space top-left corner of a 16x16 item area and the stack drawn there.
     */
    private record HoverItem(int x, int y, ItemStack stack) {}
    private final Screen parent;

    // ---- 布局/常量 ----
    private static final int PANEL_WIDTH = 378;
    private static final int PANEL_HEIGHT = 256;
    private int leftPos;
    private int topPos;
    private Component maidTitle;
    /**
     * Horizontal offset from leftPos to the centre of the name line. It is divided by 1.5 together
     * with leftPos because the name is drawn under a 1.5 scale.
     */
    private static final int SCREEN_CENTER_X = 171;

    private static final int PAD1_WIDTH = 256;
    private static final int PAD2_WIDTH = 122;
    private static final int TASK_PANEL_X = 244;
    private static final int TASK_PANEL_Y = 58;
    /**
     * Holds the arrow row plus eight task rows of 19 px starting 18 px down: 18 + 8 * 19 = 170,
     * which fits in 174.
     */
    private static final int TASK_PANEL_HEIGHT = 174;
    private static final int TASK_LIST_WIDTH = 91;
    private static final int TASK_COUNT_PER_PAGE = 8;

    /**
     * Ticks between periodic RefreshMaidListPacket requests, counted by tickCounter.
     */
    private static final int REFRESH_INTERVAL = 20;
    /**
     * `tick` tests it with `tickCounter % 40`. The periodic refresh resets tickCounter to 0 once
     * it reaches 20, so the test is true on those reset ticks. It is true at 40 only when a
     * debounce window has delayed the reset.
     */
    private static final int BACKPACK_REFRESH_INTERVAL = 40;
    private int taskPage = 0;
    private List<IMaidTask> allTasks = new ArrayList<>();
    private final List<Button> taskButtons = new ArrayList<>();
    private int tickCounter = 0;
    /**
     * -1 until `init` reads the current version, so the first comparison in `tick` is against a
     * real value.
     */
    private long lastDataVersion = -1;
    /**
     * Counts up to 100 ticks. Each time it wraps, a tail wiggle fires with probability 0.35, about
     * one wiggle every 286 ticks on average.
     */
    private int randomWiggleTick = 0;
    private final RandomSource rand = RandomSource.create();

    private static final int HEADER_BACK_X = 17;
    private static final int HEADER_BACK_Y = 43;
    private static final int HEADER_NAME_X = 56;
    private static final int HEADER_NAME_Y = 47;
    private static final int HEADER_INFO_Y = 57;
    private static final int MODEL_X1 = 9;
    private static final int MODEL_Y1 = 61;
    private static final int MODEL_X2 = 69;
    private static final int MODEL_Y2 = 138;
    private static final int BAR_X = 11;
    private static final int BAR_Y = 141;
    private static final int WORK_FRAME_X = 7;
    private static final int WORK_FRAME_Y = 189;
    private static final int SCHEDULE_X = 10;
    private static final int SCHEDULE_Y = 198;
    private static final int TOGGLE_X = 10;
    private static final int TOGGLE_Y = 219;
    private static final int ACTION_Y = 220;
    private static final int INV_OX = -8;
    private static final int INV_OY = 50;

    private Button summonButton;
    private Button sitButton;
    /**
     * Optimistic sitting state that the sit button flips at once. It is overwritten from the
     * snapshot on every data version change.
     */
    private boolean localSitting = false;
    /**
     * Either a live entity found in the client level or a proxy from RemoteMaidDataCache, which
     * may be null. A non-null value makes `renderMaidModel` draw the model, and a live one in the
     * level supplies the stats.
     */
    private EntityMaid clientMaid;

    /**
     * Mirrors `maid.stored()`. `init` lays out different buttons for each value, so `tick` re-runs
     * `init` when the synced value changes.
     */
    private boolean stored = false;

    /**
     * Set by the summon button on a stored maid. The next `tick` runs `init` and does nothing else
     * that tick.
     */
    private boolean pendingReinit = false;

    /**
     * Remaining ticks of forced scanning around the player after a summon. While it is positive,
     * `refreshClientMaid` ignores its cooldown.
     */
    private int modelScanForceTicks = 0;
    private static final int MODEL_SCAN_FORCE_TICKS = 80;
    private static final int CLIENT_MAID_SCAN_INTERVAL = 10;
    private static final int CLIENT_MAID_SCAN_UNLOADED_INTERVAL = 40;
    /**
     * Half the side of the entity search box, which is therefore 96 blocks across in each axis.
     */
    private static final int SCAN_RADIUS = 48;
    /**
     * Ticks that must pass after one requested list refresh before the next requested one is sent.
     */
    private static final int OP_REFRESH_DEBOUNCE = 5;
    private boolean refreshRequested = false;
    private int refreshDebounceTicks = 0;
    private int clientMaidScanCooldown = 0;
    private boolean summonPending = false;
    private int summonPendingTicks = 0;
    /**
     * Upper bound on how long a summon stays pending without the maid appearing or the dimensions
     * matching.
     */
    private static final int SUMMON_PENDING_MAX_TICKS = 100;

    private TouhouStateSwitchButton homeBtn, pickBtn, rideBtn;
    private Button scheduleButton;
    /**
     * 0 to 2 come from `maid.schedule()`, and 3 means a precise schedule in
     * ClientPreciseScheduleData. The value picks both the button sprite and its tooltip key.
     */
    private int scheduleDisplay = 0;
    private Button viewTabButton;
    private Button curiosTabButton;

    private TouhouStateSwitchButton openBackpackButton;

    /**
     * While true, the confirm and cancel icons replace the edit icon and keyboard input goes to
     * the edit box.
     */
    private boolean editingName = false;
    private ScaledEditBox nameEditBox;
    /**
     * Icon positions in the 1.5-scaled header space. `renderInfo` writes them each frame and
     * `mouseClicked` reads them, so they stay at 0 until the first render.
     */
    private int editBtnX = 0, editBtnY = 0;
    private int confirmBtnX = 0, confirmBtnY = 0;
    private int cancelBtnX = 0, cancelBtnY = 0;

    /**
     * Slot offsets are relative to leftPos + INV_OX and topPos + INV_OY, which `drawOriginalSlot`
     * adds.
     */
    private static final int INV_X = 143;
    private static final int INV_Y_ROW0 = 37;

    private static final int TANK_INPUT_X = 161;
    private static final int TANK_INPUT_Y = 101;
    private static final int TANK_OUTPUT_X = 161;
    private static final int TANK_OUTPUT_Y = 140;

    private static final int CRAFT_GRID_X = 152;
    private static final int CRAFT_GRID_Y = 101;
    private static final int CRAFT_OUTPUT_X = 229;
    private static final int CRAFT_OUTPUT_Y = 119;

    private static final int FURNACE_INPUT_X = 161;
    private static final int FURNACE_INPUT_Y = 101;
    private static final int FURNACE_FUEL_X = 161;
    private static final int FURNACE_FUEL_Y = 142;
    private static final int FURNACE_OUTPUT_X = 221;
    private static final int FURNACE_OUTPUT_Y = 121;

    // ===== Bauble 视图 =====
    // 0: 背包, 1: 饰品, 2: Curios
    private int viewMode = 0;
    /**
     * Evaluates to -8.
     */
    private static final int BAUBLE_X = -8 + INV_OX * 0;

    private static final int BAUBLE_PANEL_Y = INV_OY;

    private static final ResourceLocation BACKPACK_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_backpack.png");
    private static final ResourceLocation FURNACE_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_furnace.png");
    private static final ResourceLocation TANK_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_tank.png");
    private static final ResourceLocation ENDER_CHEST_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_ender_chest.png");
    private static final ResourceLocation CRAFTING_TABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_crafting_table.png");

    /**
     * Matches the backpack type id exactly. Any other id, including the small, middle and big
     * backpacks, gets the generic backpack texture.
     */
    private static ResourceLocation getBackpackPanelTexture(String type) {
        return switch (type) {
            case "touhou_little_maid:furnace_backpack" -> FURNACE_TEXTURE;
            case "touhou_little_maid:tank" -> TANK_TEXTURE;
            case "touhou_little_maid:ender_chest_backpack" -> ENDER_CHEST_TEXTURE;
            case "touhou_little_maid:crafting_table_backpack" -> CRAFTING_TABLE_TEXTURE;
            default -> BACKPACK_TEXTURE;
        };
    }

    /**
     * Only copies the snapshot's name and stored flag. No widgets exist until the Screen framework
     * calls `init`.
     */
    public MaidDetailScreen(SyncMaidListPacket.MaidData maid, Screen parent) {
        super(Component.literal(maid.name()));
        this.maid = maid;
        this.maidTitle = Component.literal(maid.name());
        this.parent = parent;
        this.stored = maid.stored();
    }

    /**
     * Run by the framework on open and resize, and by `tick` after a summon from storage or a
     * stored-flag change. `clearWidgets` drops every old widget and any edit in progress. taskPage
     * is left unchanged, so the task page survives a rebuild.
     */
    @Override
    protected void init() {
        super.init();
        clearWidgets();
        editingName = false;
        // Centres a 342-pixel span. For example, width 854 and height 480 give leftPos 256 and
        // topPos 112.
        leftPos = (width - 342) / 2;
        topPos = (height - PANEL_HEIGHT) / 2;

        // Takes a copy so the paging math works on a list that does not change while the screen is
        // open.
        allTasks = new ArrayList<>(TaskManager.getTaskIndex());
        lastDataVersion = ClientMaidData.getVersion();
        scheduleDisplay = ClientPreciseScheduleData.isPrecise(maid.uuid()) ? 3 : maid.schedule();

        int btnY = topPos + ACTION_Y;
        // A stored maid gets no sit or store button, so summon moves to x 138. Otherwise it sits
        // at 80, with store at 136 and sit at 192.
        summonButton = Button.builder(
                Component.translatable(stored ? "button.tlm_maid_manager.summon_stored" : "button.tlm_maid_manager.summon"),
                btn -> {
                    PacketDistributor.sendToServer(
                            stored ? new SummonStoredMaidPacket(maid.uuid()) : new SummonMaidPacket(maid.uuid()));
                    // After the send, the screen asks for a list refresh, forces 80 ticks of scans
                    // around the player, and marks the summon pending for up to 100 ticks. A
                    // stored maid is flipped to not stored locally, and the rebuild for that
                    // layout is deferred to the next tick.
                    requestRefresh();
                    modelScanForceTicks = MODEL_SCAN_FORCE_TICKS;
                    summonPending = true;
                    summonPendingTicks = SUMMON_PENDING_MAX_TICKS;
                    if (stored) { stored = false; pendingReinit = true; }
                }
        ).bounds(leftPos + (stored ? 138 : 80), btnY, 50, 18).build();
        addRenderableWidget(summonButton);

        if (!stored) {
            localSitting = maid.isSitting();
            // The label names the action of the next click: a sitting maid shows "stand". The
            // command goes out as a one-element batch with an empty third argument.
            sitButton = Button.builder(getSitButtonLabel(), btn -> {
                localSitting = !localSitting;
                String action = localSitting ? "sit" : "stand";
                List<UUID> uuids = new ArrayList<>();
                uuids.add(maid.uuid());
                PacketDistributor.sendToServer(new BatchSetModePacket(uuids, action, ""));
                // After the toggle, the label shows the opposite action, so "sit" just sent shows
                // "stand".
                sitButton.setMessage(Component.translatable(action.equals("sit") ?
                        "button.tlm_maid_manager.stand" : "button.tlm_maid_manager.sit"));
            }).bounds(leftPos + 192, btnY, 50, 18).build();
            addRenderableWidget(sitButton);

            addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.store"), btn -> {
                PacketDistributor.sendToServer(new StoreMaidPacket(maid.uuid()));
                requestRefresh();
            }).bounds(leftPos + 136, btnY, 50, 18).build());
        }

        addRenderableWidget(Button.builder(Component.translatable("button.tlm_maid_manager.back"), btn -> {
            // The tail wiggles on the way out here and in `onClose`, so every route back to the
            // parent shows it.
            MaidTailDecoration.triggerWiggle();
            Minecraft.getInstance().setScreen(parent);
        }).bounds(leftPos + HEADER_BACK_X, topPos + HEADER_BACK_Y, 44, 16).build());

        // Created with zero width at the origin. `startEditingName` positions and sizes it each
        // time, and its 1.5 factor matches the scale of the name it replaces. Names are limited to
        // 32 characters.
        nameEditBox = new ScaledEditBox(font, 0, 0, 0, 12, 1.5F, Component.literal(""));
        nameEditBox.setMaxLength(32);
        nameEditBox.setVisible(false);
        addRenderableWidget(nameEditBox);

        // Each toggle flips its own state locally. It sends the other two flags from the sibling
        // buttons, so a click before the next sync keeps the other's change, and -1 in the
        // schedule field where the schedule button sends 0 to 3.
        homeBtn = new TouhouStateSwitchButton(leftPos + TOGGLE_X, topPos + TOGGLE_Y, 20, 20, maid.homeMode()) {
            @Override public void onClick(double mx, double my) {
                isStateTriggered = !isStateTriggered;
                PacketDistributor.sendToServer(new SetMaidConfigPacket(maid.uuid(), isStateTriggered, pickBtn.isStateTriggered(), rideBtn.isStateTriggered(), -1));
            }
        };
        // The three toggles read from the same button texture at u offsets 0, 42 and 84.
        homeBtn.initTextureValues(0, 0, 21, 21, BUTTON_TEXTURE);
        // The server sets no home on a stored maid, so her home toggle takes no clicks.
        homeBtn.active = !stored;
        addRenderableWidget(homeBtn);

        pickBtn = new TouhouStateSwitchButton(leftPos + TOGGLE_X + 21, topPos + TOGGLE_Y, 20, 20, maid.pickup()) {
            @Override public void onClick(double mx, double my) {
                isStateTriggered = !isStateTriggered;
                PacketDistributor.sendToServer(new SetMaidConfigPacket(maid.uuid(), homeBtn.isStateTriggered(), isStateTriggered, rideBtn.isStateTriggered(), -1));
            }
        };
        pickBtn.initTextureValues(42, 0, 21, 21, BUTTON_TEXTURE);
        addRenderableWidget(pickBtn);

        rideBtn = new TouhouStateSwitchButton(leftPos + TOGGLE_X + 42, topPos + TOGGLE_Y, 20, 20, maid.rideable()) {
            @Override public void onClick(double mx, double my) {
                isStateTriggered = !isStateTriggered;
                PacketDistributor.sendToServer(new SetMaidConfigPacket(maid.uuid(), homeBtn.isStateTriggered(), pickBtn.isStateTriggered(), isStateTriggered, -1));
            }
        };
        rideBtn.initTextureValues(84, 0, 21, 21, BUTTON_TEXTURE);
        addRenderableWidget(rideBtn);

        // Cycles 0, 1, 2, 3 and back to 0, so a precise schedule, 3, goes to day, 0, on the next
        // click. The local display changes at once and is overwritten from the synced data on the
        // next version change.
        scheduleButton = new Button(Button.builder(Component.empty(), b -> {
            int next = (scheduleDisplay + 1) % 4;
            scheduleDisplay = next;
            PacketDistributor.sendToServer(new SetMaidConfigPacket(maid.uuid(), homeBtn.isStateTriggered(), pickBtn.isStateTriggered(), rideBtn.isStateTriggered(), next));
        }).pos(leftPos + SCHEDULE_X, topPos + SCHEDULE_Y).size(61, 13)) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                RenderSystem.enableDepthTest();
                if (scheduleDisplay == 3) {
                    // The precise state has its own 61x13 texture. The three plain schedules are
                    // rows 14 px apart in the button texture, so schedule 2 reads from v 71.
                    g.blit(PRECISE_SCHEDULE_TEXTURE, getX(), getY(), 0, 0, width, height, 61, 13);
                } else {
                    g.blit(BUTTON_TEXTURE, getX(), getY(), 82, 43 + 14 * scheduleDisplay, width, height, 256, 256);
                }
            }
        };
        addRenderableWidget(scheduleButton);

        viewTabButton = new BaubleButton(leftPos + BAUBLE_X, topPos + BAUBLE_PANEL_Y, viewMode == 1,
                b -> viewMode = viewMode == 1 ? 0 : 1) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                RenderSystem.enableDepthTest();
                // Chooses the sprite column by the button's height, 54 for a 31-pixel button and 0
                // otherwise. The row shifts down by one height while the bauble view is open.
                int u = getHeight() == 31 ? 54 : 0;
                g.blit(BAUBLE_BUTTON_TEXTURE, getX(), getY(), u, viewMode == 1 ? getHeight() : 0, getWidth(), getHeight(), 256, 256);
            }
        };
        addRenderableWidget(viewTabButton);

        // curiosTabButton stays null without Curios, and `renderToggleTooltips` checks for that.
        if (CuriosCompat.isLoadedOrEnable()) {
            curiosTabButton = new com.github.tartaricacid.touhoulittlemaid.compat.curios.client.CuriosButton(
                    leftPos + BAUBLE_X, topPos + BAUBLE_PANEL_Y, viewMode == 2,
                    b -> viewMode = viewMode == 2 ? 0 : 2) {
                @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    RenderSystem.enableDepthTest();
                    int v = viewMode == 2 ? getHeight() : 0;
                    g.blit(BAUBLE_BUTTON_TEXTURE, getX(), getY(), 108, v, getWidth(), getHeight(), 256, 256);
                    RenderSystem.disableDepthTest();
                }
            };
            addRenderableWidget(curiosTabButton);
        }

        // A click always sends OpenMaidGuiPacket and changes no state here. Visibility and active
        // state come from `updateBackpackButtonState`, and the inactive look is drawn from u 126.
        openBackpackButton = new TouhouStateSwitchButton(leftPos + BAUBLE_X + 212, topPos + BAUBLE_PANEL_Y + 14, 20, 20, false) {
            @Override public void onClick(double mx, double my) {
                PacketDistributor.sendToServer(new OpenMaidGuiPacket(maid.uuid()));
            }
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                if (!active) {
                    RenderSystem.disableDepthTest();
                    g.blit(resourceLocation, getX(), getY(), 126, 0, width, height);
                    RenderSystem.enableDepthTest();
                } else {
                    super.renderWidget(g, mx, my, pt);
                }
            }
        };
        openBackpackButton.initTextureValues(147, 0, 21, 21, BUTTON_TEXTURE);
        addRenderableWidget(openBackpackButton);

        // Built last so the task widgets are added after the other widgets.
        rebuildTaskButtons();

        // Asks for this maid's backpack contents at once rather than waiting for the 40-tick cycle
        // in `tick`.
        PacketDistributor.sendToServer(new OpenMaidBackpackPacket(maid.uuid()));
        refreshClientMaid();
        // Remote data is only asked for when no entity or proxy was found, and the maid is stored
        // or has a non-negative distance.
        if (clientMaid == null && (stored || maid.distance() >= 0)) {
            PacketDistributor.sendToServer(new RequestRemoteMaidDataPacket(maid.uuid()));
        }
        updateBackpackButtonState();
    }

    /**
     * Only raises a flag. `tick` sends at most one refresh per debounce window, however many
     * actions ask for one.
     */
    private void requestRefresh() {
        refreshRequested = true;
    }

    private Component getSitButtonLabel() {
        return Component.translatable(localSitting ? "button.tlm_maid_manager.stand" : "button.tlm_maid_manager.sit");
    }

    /**
     * Order matters. A deferred `init` wins over everything else, requested and periodic refreshes
     * come before the data sync, and the entity search and backpack button update run last, using
     * the snapshot as it stands after the sync.
     */
    @Override
    public void tick() {
        super.tick();
        if (pendingReinit) {
            pendingReinit = false;
            init();
            return;
        }
        tickCounter++;

        if (++randomWiggleTick >= 100) {
            randomWiggleTick = 0;
            if (rand.nextFloat() < 0.35F) MaidTailDecoration.triggerWiggle();
        }

        // Kept in step with `stored` each tick. The summon click clears the flag before the
        // deferred `init` rebuilds the button.
        if (summonButton != null) summonButton.setMessage(Component.translatable(stored ? "button.tlm_maid_manager.summon_stored" : "button.tlm_maid_manager.summon"));

        // The first request after a quiet period goes out at once and opens a 5-tick window.
        // Requests made inside the window stay flagged and go out when it reaches 0. For example,
        // clicks on ticks 1 and 2 produce sends on ticks 1 and 6.
        if (refreshDebounceTicks > 0) refreshDebounceTicks--;
        if (refreshRequested && refreshDebounceTicks <= 0) {
            refreshRequested = false;
            refreshDebounceTicks = OP_REFRESH_DEBOUNCE;
            PacketDistributor.sendToServer(new RefreshMaidListPacket());
        }
        // While a debounce window is open, the periodic refresh waits and tickCounter keeps
        // counting past 20.
        if (refreshDebounceTicks <= 0 && tickCounter >= REFRESH_INTERVAL) {
            tickCounter = 0;
            PacketDistributor.sendToServer(new RefreshMaidListPacket());
        }

        // Nothing changes if the list has no entry with this maid's UUID. The screen then keeps
        // showing the last snapshot.
        if (lastDataVersion != ClientMaidData.getVersion()) {
            lastDataVersion = ClientMaidData.getVersion();
            for (SyncMaidListPacket.MaidData m : ClientMaidData.getMaidList()) {
                if (!m.uuid().equals(maid.uuid())) continue;
                // An offline entry is ignored while a summon is pending or a live entity is known,
                // so the screen does not flip to offline during a summon.
                boolean transientOffline = m.distance() < 0 && !m.stored() && (summonPending
                        || clientMaid != null && !clientMaid.isRemoved() && clientMaid.isAddedToLevel());
                if (!transientOffline) {
                    maid = m;
                    maidTitle = Component.literal(maid.name());
                }
                break;
            }
            // Each local optimistic state is discarded here in favour of the snapshot, including
            // schedule, toggles and sitting.
            if (sitButton != null) {
                localSitting = maid.isSitting();
                sitButton.setMessage(getSitButtonLabel());
            }

            if (homeBtn != null) homeBtn.setStateTriggered(maid.homeMode());
            if (pickBtn != null) pickBtn.setStateTriggered(maid.pickup());
            if (rideBtn != null) rideBtn.setStateTriggered(maid.rideable());
            scheduleDisplay = ClientPreciseScheduleData.isPrecise(maid.uuid()) ? 3 : maid.schedule();

            // A change in either direction rebuilds the layout. The early return skips the
            // backpack requests for this tick.
            boolean newStored = maid.stored();
            if (newStored != stored) {
                stored = newStored;
                init();
                return;
            }
        }

        if (tickCounter % BACKPACK_REFRESH_INTERVAL == 0) {
            PacketDistributor.sendToServer(new OpenMaidBackpackPacket(maid.uuid()));
            if (clientMaid == null && (stored || maid.distance() >= 0)) {
                PacketDistributor.sendToServer(new RequestRemoteMaidDataPacket(maid.uuid()));
            }
            PacketDistributor.sendToServer(new RequestMaidStatusPacket(maid.uuid()));
        }
        refreshClientMaid();
        // A pending summon ends when the maid is found or the player's dimension matches hers.
        // Otherwise it ends after 100 ticks, and the model area falls back to the other
        // placeholder messages.
        if (summonPending) {
            if (clientMaid != null || isSameDimension()) {
                summonPending = false;
                summonPendingTicks = 0;
            } else if (--summonPendingTicks <= 0) {
                summonPending = false;
            }
        }
        updateBackpackButtonState();
    }

    /**
     * Returns early in several cases. With no level, the reference is cleared. For a stored maid,
     * a proxy is created once and kept. A live entity that is still in the level is kept.
     * Otherwise the level is searched on a cooldown, or on every call while a scan is forced.
     */
    private void refreshClientMaid() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            clientMaid = null;
            return;
        }

        if (stored) {
            if (clientMaid == null) {
                clientMaid = RemoteMaidDataCache.createProxyByUuid(mc.level, maid.uuid());
            }
            return;
        }

        // A proxy not added to the level fails this check, so the search below keeps running while
        // a proxy is shown.
        if (clientMaid != null && !clientMaid.isRemoved() && clientMaid.isAddedToLevel()) {
            modelScanForceTicks = 0;
            clientMaidScanCooldown = 0;
            return;
        }

        // A pending summon forces scans too, but only modelScanForceTicks counts down here.
        // summonPending is cleared in `tick`.
        final boolean forceScan = modelScanForceTicks > 0 || summonPending;
        if (forceScan) {
            if (modelScanForceTicks > 0) modelScanForceTicks--;
        } else {
            if (clientMaidScanCooldown > 0) {
                clientMaidScanCooldown--;
                // On cooldown ticks, a maid reported at a non-negative distance still gets a
                // proxy, so the model box is not left empty between scans.
                if (clientMaid == null && !stored && maid.distance() >= 0) {
                    clientMaid = RemoteMaidDataCache.createProxyByUuid(mc.level, maid.uuid());
                }
                return;
            }
            // Block to chunk coordinates by arithmetic shift, which rounds toward negative
            // infinity: x -17 gives chunk -2 and x 17 gives chunk 1.
            boolean chunkLoaded = mc.level.getChunkSource().hasChunk(
                    maid.posX() >> 4, maid.posZ() >> 4);
            // Rescans every 10 ticks when the maid's chunk is loaded on the client and every 40
            // when it is not.
            clientMaidScanCooldown = chunkLoaded ? CLIENT_MAID_SCAN_INTERVAL : CLIENT_MAID_SCAN_UNLOADED_INTERVAL;
        }

        // Unforced scans skip maids reported offline, a negative distance, and drop any proxy they
        // had.
        if (!forceScan && (stored || maid.distance() < 0)) {
            clientMaid = null;
            return;
        }

        double cx, cy, cz;
        // Forced scans centre on the player, and other scans on the maid's last synced position.
        // Without a player, a forced scan also uses the synced position.
        if (forceScan && mc.player != null) {
            cx = mc.player.getX(); cy = mc.player.getY(); cz = mc.player.getZ();
        } else {
            cx = maid.posX(); cy = maid.posY(); cz = maid.posZ();
        }
        AABB box = new AABB(cx - SCAN_RADIUS, cy - SCAN_RADIUS, cz - SCAN_RADIUS,
                cx + SCAN_RADIUS, cy + SCAN_RADIUS, cz + SCAN_RADIUS);
        // Matches by UUID, so only this maid is found. `getFirst` takes the first match.
        List<EntityMaid> found = mc.level.getEntities(
                EntityTypeTest.forClass(EntityMaid.class), box,
                m -> m.getUUID().equals(maid.uuid()));
        if (!found.isEmpty()) {
            clientMaid = found.getFirst();
            modelScanForceTicks = 0;
            clientMaidScanCooldown = 0;
            return;
        }

        // A proxy is only created when there is nothing yet. An existing one is kept until a live
        // entity is found.
        if (clientMaid == null) {
            clientMaid = RemoteMaidDataCache.createProxyByUuid(mc.level, maid.uuid());
        }
        if (clientMaid != null) {
            modelScanForceTicks = 0;
            clientMaidScanCooldown = 0;
        }
    }

    // ---- 任务列表 ----
    private void rebuildTaskButtons() {
        taskButtons.forEach(this::removeWidget);
        taskButtons.clear();

        int startX = leftPos + TASK_PANEL_X;
        int startY = topPos + TASK_PANEL_Y;

        if (taskPage > 0) {
            TouhouImageButton upBtn = new TouhouImageButton(startX + 4, startY + 4, 16, 13, 110, 0, 14, TASK_TEXTURE, b -> {
                taskPage--;
                rebuildTaskButtons();
            });
            addRenderableWidget(upBtn);
            taskButtons.add(upBtn);
        }

        if ((taskPage + 1) * TASK_COUNT_PER_PAGE < allTasks.size()) {
            TouhouImageButton downBtn = new TouhouImageButton(startX + 20, startY + 4, 16, 13, 93, 0, 14, TASK_TEXTURE, b -> {
                taskPage++;
                rebuildTaskButtons();
            });
            addRenderableWidget(downBtn);
            taskButtons.add(downBtn);
        }

        for (int i = 0; i < TASK_COUNT_PER_PAGE; i++) {
            int index = taskPage * TASK_COUNT_PER_PAGE + i;
            if (index >= allTasks.size()) break;

            IMaidTask task = allTasks.get(index);
            ResourceLocation taskUid = task.getUid();
            // Rows are 19 px apart below an 18 px arrow strip, so row 7 starts at topPos + 58 + 18
            // + 133 = topPos + 209.
            int btnY = topPos + TASK_PANEL_Y + 18 + i * 19;

            // The click sends the new mode, then rebuilds the snapshot with the same values except
            // task name and task id, so the mode label changes before the next sync. The arguments
            // must follow the constructor's parameter order.
            TaskButton taskBtn = new TaskButton(task, true, startX + 4, btnY, 83, 19, 93, 28, 20, TASK_TEXTURE, 256, 256, button -> {
                PacketDistributor.sendToServer(new SetMaidModePacket(maid.uuid(), taskUid.toString()));
                requestRefresh();

                maid = new SyncMaidListPacket.MaidData(
                        maid.uuid(), maid.name(), maid.health(), maid.maxHealth(), task.getName().getString(), taskUid.toString(),
                        maid.isSitting(), maid.isAlive(), maid.distance(), maid.backpackSize(), maid.backpackMax(), maid.dimension(), maid.posX(), maid.posY(), maid.posZ(), maid.armor(),
                        maid.exp(), maid.favLevel(), maid.favPercent(), maid.homeMode(), maid.pickup(), maid.rideable(), maid.schedule(), maid.stored(), maid.modelId(), maid.film());
                maidTitle = Component.literal(maid.name());
                rebuildTaskButtons();
            });
            addRenderableWidget(taskBtn);
            taskButtons.add(taskBtn);
        }
    }

    /**
     * Draw order is layering. The tail decoration goes under the pads, the hand-drawn panels go
     * over the pads, widgets go over the panels, and tooltips come last. Widgets are rendered in a
     * loop here rather than through super.render. hoverItems is emptied first because the
     * inventory view refills it.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        hoverItems.clear();
        MaidTailDecoration.render(guiGraphics, leftPos + PAD1_WIDTH, topPos);

        RenderSystem.enableBlend();
        guiGraphics.blit(PAD1_TEXTURE, leftPos, topPos, 0, 0, PAD1_WIDTH, PANEL_HEIGHT, PAD1_WIDTH, PANEL_HEIGHT);
        guiGraphics.blit(PAD2_TEXTURE, leftPos + PAD1_WIDTH, topPos, 0, 0, PAD2_WIDTH, PANEL_HEIGHT, 256, 256);


        renderMaidModel(guiGraphics, mouseX, mouseY);
        renderMaidStats(guiGraphics);
        renderWorkFrame(guiGraphics);
        renderInfo(guiGraphics);
        renderInventoryView(guiGraphics, mouseX, mouseY);

        guiGraphics.blit(TASK_TEXTURE, leftPos + TASK_PANEL_X, topPos + TASK_PANEL_Y, 0, 0, TASK_LIST_WIDTH + 1, TASK_PANEL_HEIGHT + 1);
        renderWorkModeText(guiGraphics);

        for (net.minecraft.client.gui.components.Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        renderToggleTooltips(guiGraphics, mouseX, mouseY);

        renderItemTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * No tooltip unless the cached backpack belongs to this maid. The hit box is half-open, so a
     * 16-pixel slot at x 100 reacts from 100 to 115. The first matching slot wins.
     */
    private void renderItemTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!maid.uuid().equals(ClientMaidData.getBackpackMaidUuid())) return;
        for (HoverItem h : hoverItems) {
            if (mouseX >= h.x && mouseX < h.x + 16 && mouseY >= h.y && mouseY < h.y + 16) {
                guiGraphics.renderTooltip(font, h.stack, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * An empty dimension string counts as not the same. The comparison uses the level's dimension
     * id in its text form.
     */
    private boolean isSameDimension() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && !maid.dimension().isEmpty()
                && maid.dimension().equals(mc.level.dimension().location().toString());
    }

    /**
     * True for a maid who is neither stored nor offline and is in another dimension than the
     * player.
     */
    private boolean isCrossDimension() {
        return !stored && maid.distance() >= 0 && !isSameDimension();
    }

    /**
     * The button shows only while the cached backpack is this maid's and she is alive. It accepts
     * clicks whenever she is alive.
     */
    private void updateBackpackButtonState() {
        if (openBackpackButton == null) return;
        openBackpackButton.visible = maid.isAlive() && maid.uuid().equals(ClientMaidData.getBackpackMaidUuid());
        openBackpackButton.active = maid.isAlive();
    }

    /**
     * The box is 60x77 with a one-pixel grey border, and the entity is drawn inside the border at
     * scale 30. Without an entity, the message is chosen in order: stored, summoning, other
     * dimension, then unknown.
     */
    private void renderMaidModel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos + MODEL_X1;
        int y = topPos + MODEL_Y1;
        int rightX = leftPos + MODEL_X2;
        int bottomY = topPos + MODEL_Y2;
        guiGraphics.fill(x, y, rightX, bottomY, 0xFF000000);
        guiGraphics.fill(x, y, rightX, y + 1, 0xFF555555);
        guiGraphics.fill(x, bottomY - 1, rightX, bottomY, 0xFF555555);
        guiGraphics.fill(x, y, x + 1, bottomY, 0xFF555555);
        guiGraphics.fill(rightX - 1, y, rightX, bottomY, 0xFF555555);
        if (clientMaid != null) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(guiGraphics, x + 1, y + 1, rightX - 1, bottomY - 1, 30, 0.4F, mouseX, mouseY, clientMaid);
        } else if (stored) {
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.stored_title"), (x + rightX) / 2, (y + bottomY) / 2 - 8, 0x444444);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.stored_hint"), (x + rightX) / 2, (y + bottomY) / 2 + 4, 0x555555);
        } else if (summonPending) {
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.summoning"), (x + rightX) / 2, (y + bottomY) / 2 - 8, 0x444444);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.summoning_hint"), (x + rightX) / 2, (y + bottomY) / 2 + 4, 0x555555);
        } else if (isCrossDimension()) {
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.cross_dimension"), (x + rightX) / 2, (y + bottomY) / 2 - 8, 0x444444);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.dimension", DimensionNames.component(maid.dimension())), (x + rightX) / 2, (y + bottomY) / 2 + 4, 0x555555);
        } else {
            drawCenteredText(guiGraphics, Component.literal("?"), (x + rightX) / 2, (y + bottomY) / 2 - 8, 0x444444);
            drawCenteredText(guiGraphics, Component.translatable("screen.tlm_maid_manager.detail.model_unavailable"), (x + rightX) / 2, (y + bottomY) / 2 + 4, 0x555555);
        }
    }

    /**
     * The box is placed in the same 1.5-scaled space as the name. Example: leftPos 256 gives
     * centre (256 + 171) / 1.5 ≈ 284.7, and a 40-pixel title gives width 52 and x 258. The box
     * starts with the synced name, not the title shown.
     */
    private void startEditingName() {
        editingName = true;
        int nameW = font.width(maidTitle);
        int lineH = Objects.requireNonNull(font).lineHeight;
        float crNameCx = (leftPos + SCREEN_CENTER_X) / 1.5F;
        float crNameCy = (topPos + HEADER_NAME_Y) / 1.5F - 1.0F;
        int w = nameW + 12;
        nameEditBox.setX((int)(crNameCx - w / 2.0F));
        nameEditBox.setY((int)(crNameCy + lineH / 2.0F - 6));
        nameEditBox.setWidth(w);
        nameEditBox.setValue(maid.name());
        nameEditBox.setVisible(true);
        nameEditBox.setFocused(true);
        this.setFocused(nameEditBox);
    }

    /**
     * Screen focus is cleared along with the box's own focus, so later keys reach `keyPressed`'s
     * normal handling.
     */
    private void stopEditingName() {
        editingName = false;
        nameEditBox.setVisible(false);
        nameEditBox.setFocused(false);
        this.setFocused(null);
    }

    /**
     * The trimmed name is sent even when empty. The shown title changes only for a non-empty name,
     * and the next sync decides the final one.
     */
    private void confirmRename() {
        String newName = nameEditBox.getValue().trim();
        PacketDistributor.sendToServer(
                new com.bradazo.tlmmaidmanager.network.message.RenameMaidPacket(maid.uuid(), newName));
        if (!newName.isEmpty()) {
            maidTitle = Component.literal(newName);
        }
        stopEditingName();
        requestRefresh();
    }

    /**
     * The name is drawn at coordinates divided by 1.5 inside a 1.5 scale, which puts its centre at
     * leftPos + 171 on screen. The icons share that scaled space, and their positions are recorded
     * here each frame for `mouseClicked`.
     */
    private void renderInfo(GuiGraphics guiGraphics) {
        float crNameCx = (leftPos + SCREEN_CENTER_X) / 1.5F;
        float crNameCy = (topPos + HEADER_NAME_Y) / 1.5F - 1.0F;
        int crNameW = font.width(maidTitle);
        int crNameH = Objects.requireNonNull(font).lineHeight;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(1.5F, 1.5F, 1.0F);
        guiGraphics.drawCenteredString(font, maidTitle, (int) crNameCx, (int) (crNameCy - 1.0F), 0xFFFFFF);
        guiGraphics.pose().popPose();

        // 名字行后的编辑/确定/取消按钮（与标题同一行）
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 0.06F);
        guiGraphics.pose().scale(1.5F, 1.5F, 1.0F);

        float crNameCenterY = crNameCy + crNameH / 2.0F;
        if (editingName) {
            // Uses the same width rule as `startEditingName`, so confirm sits 2 scaled pixels
            // right of the box and cancel 13 further.
            int boxW = crNameW + 12;
            int boxRight = (int)(crNameCx + boxW / 2.0F);
            confirmBtnX = boxRight + 2;
            confirmBtnY = (int)(crNameCenterY - 5);
            cancelBtnX = confirmBtnX + 13;
            cancelBtnY = confirmBtnY;
            drawIconButton(guiGraphics, confirmBtnX, confirmBtnY, "✓");
            drawIconButton(guiGraphics, cancelBtnX, cancelBtnY, "✕");
        } else {
            // The edit icon follows the end of the name by 2 scaled pixels, so it moves with the
            // title's width.
            editBtnX = (int)(crNameCx + crNameW / 2.0F + 2);
            editBtnY = (int)(crNameCenterY - 5);
            drawIconButton(guiGraphics, editBtnX, editBtnY, "✎");
        }

        guiGraphics.pose().popPose();

        // 情绪状态：信任、恐惧、饥饿、倾向
        int crTrust = ClientMaidStatusCache.getTrust(maid.uuid());
        // A negative trust value skips both emotion lines.
        if (crTrust >= 0) {
            int crFear = ClientMaidStatusCache.getFear(maid.uuid());
            float crHunger = ClientMaidStatusCache.getHunger(maid.uuid());
            String crTendency = ClientMaidStatusCache.getTendencyKey(maid.uuid());
            guiGraphics.drawString(font, Component.translatable(
                    "screen.tlm_maid_manager.detail.emotion_line1", crTrust, crFear),
                    leftPos + 71, topPos + 50, 0xA0A0A0, false);
            // Hunger is rounded to a whole number. An empty tendency key falls back to the neutral
            // key.
            guiGraphics.drawString(font, Component.translatable(
                    "screen.tlm_maid_manager.detail.emotion_line2",
                    Math.round(crHunger),
                    Component.translatable("tendency.tlm_maid_manager." + (crTendency.isEmpty() ? "neutral" : crTendency))),
                    leftPos + 71, topPos + 63, 0xA0A0A0, false);
        }

        Component dim = Component.translatable("screen.tlm_maid_manager.detail.dimension", DimensionNames.component(maid.dimension()));
        // Right-aligned so the text ends at leftPos + 330, whatever the dimension name's length.
        guiGraphics.drawString(font, dim, leftPos + 330 - font.width(dim), topPos + HEADER_BACK_Y + 2, 0xFFFFFF);
    }

    /**
     * Draws a 9x9 box with a one-pixel border and the glyph centred at 0.8 scale. It draws in the
     * caller's pose, so under the 1.5 header scale it covers 13.5 screen pixels.
     */
    private void drawIconButton(GuiGraphics guiGraphics, int x, int y, String icon) {
        guiGraphics.fill(x, y, x + 9, y + 9, 0x66000000);
        guiGraphics.fill(x, y, x + 1, y + 9, 0xFFA0A0A0);
        guiGraphics.fill(x + 8, y, x + 9, y + 9, 0xFFA0A0A0);
        guiGraphics.fill(x, y, x + 9, y + 1, 0xFFA0A0A0);
        guiGraphics.fill(x, y + 8, x + 9, y + 9, 0xFFA0A0A0);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + 4.5F, y + 4.5F, 0);
        guiGraphics.pose().scale(0.8F, 0.8F, 1.0F);
        guiGraphics.drawCenteredString(font, Component.literal(icon), 0, -4, 0xFFFFFF);
        guiGraphics.pose().popPose();
    }

    /**
     * Converts a scaled icon corner to screen space by multiplying by 1.5, with inclusive edges.
     * An icon at 200 spans 300 to 313.5 on screen.
     */
    private boolean inIconButton(double mx, double my, int lx, int ly) {
        return mx >= lx * 1.5 && mx <= (lx + 9) * 1.5 && my >= ly * 1.5 && my <= (ly + 9) * 1.5;
    }

    private void renderWorkFrame(GuiGraphics guiGraphics) {
        guiGraphics.blit(SIDE_TEXTURE, leftPos + WORK_FRAME_X, topPos + WORK_FRAME_Y, 0, 47, 67, 25);
    }

    /**
     * Centred under the task panel at leftPos + 289 and topPos + 236.
     */
    private void renderWorkModeText(GuiGraphics guiGraphics) {
        Component task = Component.translatable("screen.tlm_maid_manager.detail.task", maid.taskName());
        guiGraphics.drawCenteredString(font, task, leftPos + TASK_PANEL_X + TASK_LIST_WIDTH / 2, topPos + TASK_PANEL_Y + TASK_PANEL_HEIGHT + 4, 0xFFFFFF);
    }

    /**
     * Draws nothing unless the cached backpack belongs to this maid. In that case hoverItems stays
     * empty and no item tooltips appear.
     */
    private void renderInventoryView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!maid.uuid().equals(ClientMaidData.getBackpackMaidUuid())) return;

        List<ItemStack> armor = ClientMaidData.getBackpackArmor();
        List<ItemStack> hand = ClientMaidData.getBackpackHand();
        List<ItemStack> maidInv = ClientMaidData.getBackpackMaidInv();
        List<ItemStack> bauble = ClientMaidData.getBackpackBauble();
        int favLevel = ClientMaidData.getFavorabilityLevel();

        Component viewTitle = switch (viewMode) {
            case 1 -> Component.translatable("screen.tlm_maid_manager.backpack_bauble");
            case 2 -> Component.translatable("screen.tlm_maid_manager.backpack_curios");
            default -> Component.translatable("screen.tlm_maid_manager.backpack_readonly");
        };
        guiGraphics.drawCenteredString(font, viewTitle, leftPos + 159, topPos + INV_OY + 23, 0xFFFFFF);

        // With BAUBLE_X at -8, the panel starts at leftPos + 77 and topPos + 86.
        int panelX = leftPos + BAUBLE_X + 85;
        int panelY = topPos + BAUBLE_PANEL_Y + 36;
        if (viewMode == 1) {
            guiGraphics.blit(BAUBLE_TEXTURE, panelX, panelY, 0, 0, 165, 128);
            drawArmorSlots(guiGraphics, armor);
            drawHandSlots(guiGraphics, hand);
            drawBaubleSlots(guiGraphics, bauble, favLevel);
        } else if (viewMode == 2) {
            List<ItemStack> curios = ClientMaidData.getBackpackCurios();
            guiGraphics.blit(CURIOS_TEXTURE, panelX, panelY, 0, 0, 57, 58);
            // Capped at 36, which is six rows of six. For 14 slots, rows is 2 and the last row is
            // 36 wide, so a 108x36 block and then a 36x18 strip are drawn. For 6 slots, one
            // 108-wide strip is drawn.
            int slotCount = Math.min(curios.size(), 36);
            if (slotCount > 0) {
                int rows = (slotCount - 1) / 6;
                int gridWidth = ((slotCount - 1) % 6) * 18 + 18;
                if (rows > 0) {
                    int height = rows * 18;
                    guiGraphics.blit(CURIOS_TEXTURE, panelX + 57, panelY, 57, 0, 108, height);
                    guiGraphics.blit(CURIOS_TEXTURE, panelX + 57, panelY + height, 57, height, gridWidth, 18);
                } else {
                    guiGraphics.blit(CURIOS_TEXTURE, panelX + 57, panelY, 57, 0, gridWidth, 18);
                }
            }
            drawArmorSlots(guiGraphics, armor);
            drawHandSlots(guiGraphics, hand);
            for (int i = 0; i < slotCount; i++) {
                // Curios slots run left to right in rows of six from offset (143, 37).
                int sx = 143 + (i % 6) * 18;
                int sy = 37 + (i / 6) * 18;
                drawOriginalSlot(guiGraphics, sx, sy, curios.get(i), null, false);
            }
        } else {
            guiGraphics.blit(getBackpackPanelTexture(ClientMaidData.getBackpackType()), panelX, panelY, 0, 0, 165, 128);
            drawArmorSlots(guiGraphics, armor);
            drawHandSlots(guiGraphics, hand);
            drawMaidInvSlots(guiGraphics, maidInv, ClientMaidData.getBackpackType());
        }
    }

    private void drawOriginalSlot(GuiGraphics g, int sx, int sy, ItemStack stack) {
        drawOriginalSlot(g, sx, sy, stack, null, false);
    }
    private void drawOriginalSlot(GuiGraphics g, int sx, int sy, ItemStack stack, ResourceLocation emptyIcon) {
        drawOriginalSlot(g, sx, sy, stack, emptyIcon, false);
    }
    /**
     * Adds the panel offsets to the slot position: sx 143 and sy 37 land at leftPos + 135 and
     * topPos + 87. An empty stack shows the icon if one is given, and a filled stack is also
     * registered for tooltips.
     */
    private void drawOriginalSlot(GuiGraphics g, int sx, int sy, ItemStack stack, ResourceLocation emptyIcon, boolean drawBackground) {
        int x = leftPos + INV_OX + sx;
        int y = topPos + INV_OY + sy;
        if (drawBackground) {
            g.blitSprite(SLOT_SPRITE, x - 1, y - 1, 18, 18);
        }
        if (!stack.isEmpty()) {
            g.renderItem(stack, x, y);
            g.renderItemDecorations(font, stack, x, y);
            hoverItems.add(new HoverItem(x, y, stack));
        } else if (emptyIcon != null) {
            g.blit(emptyIcon, x, y, 0, 0, 16, 16, 16, 16);
        }
    }

    /**
     * Draws nothing for a list shorter than four. Index 3 goes top-left and index 0 bottom-right.
     */
    private void drawArmorSlots(GuiGraphics g, List<ItemStack> armor) {
        if (armor.size() < 4) return;
        drawOriginalSlot(g, 94, INV_Y_ROW0, armor.get(3), ARMOR_EMPTY_ICONS[0]);
        drawOriginalSlot(g, 114, INV_Y_ROW0, armor.get(2), ARMOR_EMPTY_ICONS[1]);
        drawOriginalSlot(g, 94, INV_Y_ROW0 + 20, armor.get(1), ARMOR_EMPTY_ICONS[2]);
        drawOriginalSlot(g, 114, INV_Y_ROW0 + 20, armor.get(0), ARMOR_EMPTY_ICONS[3]);
    }

    /**
     * Index 0 is drawn as the main hand and index 1 as the off hand. A list shorter than two draws
     * nothing.
     */
    private void drawHandSlots(GuiGraphics g, List<ItemStack> hand) {
        if (hand.size() < 2) return;
        drawOriginalSlot(g, 87, INV_Y_ROW0 + 40, hand.get(0), MAIN_HAND_EMPTY_ICON);
        drawOriginalSlot(g, 121, INV_Y_ROW0 + 40, hand.get(1), OFF_HAND_EMPTY_ICON);
    }

    /**
     * The first six entries fill the top row, and the sixth shows the back-show icon when empty.
     * The rest continue from idx in rows set by the backpack type. The big backpack shows 6 + 30
     * entries, and the ender chest layout shows 6 + 15 + 6. Crafting, furnace and tank slots are
     * always drawn empty. Unknown types lock all three lower bands.
     */
    private void drawMaidInvSlots(GuiGraphics g, List<ItemStack> inv, String type) {
        int idx = 0;

        for (int i = 0; i < 6 && idx < inv.size(); i++, idx++) {
            ResourceLocation emptyIcon = (i == 5) ? BACK_SHOW_EMPTY_ICON : null;
            drawOriginalSlot(g, INV_X + i * 18, INV_Y_ROW0, inv.get(idx), emptyIcon);
        }

        switch (type) {
            case "touhou_little_maid:small_backpack" -> {
                drawRows(g, inv, idx, 59);
                drawLockedBackpackRows(g, 81, 117, 92);
                drawLockedBackpackRows(g, 122, 158, 133);
            }
            case "touhou_little_maid:middle_backpack" -> {
                drawRows(g, inv, idx, 59, 82, 100);
                drawLockedBackpackRows(g, 122, 158, 133);
            }
            case "touhou_little_maid:big_backpack" -> {
                drawRows(g, inv, idx, 59, 82, 100, 123, 141);
            }
            case "touhou_little_maid:crafting_table_backpack" -> {
                drawRows(g, inv, idx, 57, 75);
                drawCraftingSlots(g);
            }
            case "touhou_little_maid:furnace_backpack" -> {
                drawRows(g, inv, idx, 57, 75);
                drawFurnaceSlots(g);
            }
            case "touhou_little_maid:tank" -> {
                drawRows(g, inv, idx, 57, 75);
                drawTankSlots(g);
            }
            case "touhou_little_maid:ender_chest_backpack" -> {
                for (int i = 0; i < 6 && idx < inv.size(); i++, idx++)
                    drawOriginalSlot(g, INV_X + i * 18, 61, inv.get(idx));
                for (int row = 0; row < 3; row++) {
                    for (int i = 0; i < 5 && idx < inv.size(); i++, idx++)
                        drawOriginalSlot(g, INV_X + 18 + i * 18, 79 + row * 18, inv.get(idx));
                }
                for (int i = 0; i < 6 && idx < inv.size(); i++, idx++)
                    drawOriginalSlot(g, INV_X + i * 18, 133, inv.get(idx));
            }
            default -> {
                drawLockedBackpackRows(g, 58, 76, 62);
                drawLockedBackpackRows(g, 81, 117, 92);
                drawLockedBackpackRows(g, 122, 158, 133);
            }
        }
    }

    /**
     * Darkens a band 108 px wide from y1 to y2 and puts the lock icon, read from u 165 of the
     * backpack texture, at x offset 190.
     */
    private void drawLockedBackpackRows(GuiGraphics g, int y1, int y2, int lockY) {
        g.fill(leftPos + INV_OX + INV_X - 1, topPos + INV_OY + y1, leftPos + INV_OX + INV_X + 6 * 18 - 1, topPos + INV_OY + y2, 0xAA222222);
        g.blit(BACKPACK_TEXTURE, leftPos + INV_OX + 190, topPos + INV_OY + lockY, 165, 0, 11, 11);
    }

    private void drawCraftingSlots(GuiGraphics g) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawOriginalSlot(g, CRAFT_GRID_X + col * 18, CRAFT_GRID_Y + row * 18, ItemStack.EMPTY, null, true);
            }
        }
        drawOriginalSlot(g, CRAFT_OUTPUT_X, CRAFT_OUTPUT_Y, ItemStack.EMPTY, null, true);
    }

    private void drawFurnaceSlots(GuiGraphics g) {
        drawOriginalSlot(g, FURNACE_INPUT_X, FURNACE_INPUT_Y, ItemStack.EMPTY);
        drawOriginalSlot(g, FURNACE_FUEL_X, FURNACE_FUEL_Y, ItemStack.EMPTY);
        drawOriginalSlot(g, FURNACE_OUTPUT_X, FURNACE_OUTPUT_Y, ItemStack.EMPTY);
    }

    private void drawTankSlots(GuiGraphics g) {
        drawOriginalSlot(g, TANK_INPUT_X, TANK_INPUT_Y, ItemStack.EMPTY, TANK_INPUT_EMPTY_ICON);
        drawOriginalSlot(g, TANK_OUTPUT_X, TANK_OUTPUT_Y, ItemStack.EMPTY, TANK_OUTPUT_EMPTY_ICON);
    }

    /**
     * Each y draws one row of up to six entries from a shared index and stops early when the list
     * runs out.
     */
    private void drawRows(GuiGraphics g, List<ItemStack> inv, int startIdx, int... ys) {
        int idx = startIdx;
        for (int y : ys) {
            for (int i = 0; i < 6 && idx < inv.size(); i++, idx++)
                drawOriginalSlot(g, INV_X + i * 18, y, inv.get(idx));
        }
    }

    // ===== 饰品视图 =====
    private void drawBaubleSlots(GuiGraphics g, List<ItemStack> bauble, int favLevel) {
        int maxRows = favLevel <= 1 ? 2 : (favLevel == 2 ? 4 : 6);
        int idx = 0;
        for (int row = 0; row < maxRows; row++) {
            for (int col = 0; col < 5 && idx < bauble.size(); col++, idx++) {
                int sx = 152 + col * 18;
                int sy = 45 + row * 18;
                drawOriginalSlot(g, sx, sy, bauble.get(idx), null, false);
            }
        }
        if (favLevel < 2) drawLockedRows(g, 81, 92);
        if (favLevel < 3) drawLockedRows(g, 117, 127);
    }

    /**
     * The band is 88 px wide (5 * 18 - 2) and 34 tall, covering two 18-pixel rows.
     */
    private void drawLockedRows(GuiGraphics g, int y1, int lockY) {
        g.fill(leftPos + INV_OX + 152, topPos + INV_OY + y1, leftPos + INV_OX + 152 + 5 * 18 - 2, topPos + INV_OY + y1 + 34, 0xAA222222);
        g.blit(BAUBLE_TEXTURE, leftPos + INV_OX + 190, topPos + INV_OY + lockY, 165, 0, 11, 11);
    }

    // ---- 属性渲染 ----
    private void renderMaidStats(GuiGraphics guiGraphics) {
        if (maid.distance() < 0 && clientMaid == null) return;
        int x = leftPos + BAR_X;
        int y = topPos + BAR_Y;
        float hp = maid.health();
        float maxHp = Math.max(1F, maid.maxHealth());
        float armor = maid.armor();
        int exp = maid.exp();
        int favLevel = maid.favLevel();
        float favPercent = maid.favPercent();
        // Live entity values are preferred, except for stored maids, which use the snapshot. A
        // proxy built from cached data is no live entity, so the fresher snapshot is used then.
        if (clientMaid != null && !maid.stored() && clientMaid.isAddedToLevel()) {
            hp = clientMaid.getHealth();
            maxHp = Math.max(1F, clientMaid.getMaxHealth());
            armor = (float) clientMaid.getAttributeValue(Attributes.ARMOR);
            exp = clientMaid.getExperience();
            favLevel = clientMaid.getFavorabilityManager().getLevel();
            favPercent = (float) clientMaid.getFavorabilityManager().getLevelPercent();
        }

        drawBar(guiGraphics, x, y, 0, 18, hp, maxHp, String.format("%.0f", hp));
        // The armor bar is capped at 20 while its number shows the full value.
        drawBar(guiGraphics, x, y + 12, 9, 23, Math.min(armor, 20), 20, String.format("%.0f", armor));

        // Each 120 experience points make one level. Example: 250 gives level 2 with the bar at 10
        // of 120.
        int expLevel = exp / 120;
        int totalExpFract = exp % 120;
        drawBar(guiGraphics, x, y + 24, 18, 28, totalExpFract, 120, String.valueOf(expLevel));
        drawBar(guiGraphics, x, y + 36, 27, 33, (int) (favPercent * 100F), 100, String.valueOf(favLevel));
    }

    /**
     * The fill is 43 px times the clamped ratio, with max treated as at least 1: 15 of 20 health
     * gives 0.75 and a 32 px fill.
     */
    private void drawBar(GuiGraphics guiGraphics, int x, int y, int iconU, int fillU, double value, double max, String text) {
        guiGraphics.blit(SIDE_TEXTURE, x + 48, y, iconU, 0, 9, 9);
        guiGraphics.blit(SIDE_TEXTURE, x, y, 0, 9, 47, 9);
        double pct = Math.max(0D, Math.min(1D, value / Math.max(1D, max)));
        guiGraphics.blit(SIDE_TEXTURE, x + 2, y + 2, 2, fillU, (int) (43 * pct), 5);
        drawSmallText(guiGraphics, text, x + 58, y + 1);
    }

    /**
     * Only one tooltip shows, for the first hovered widget in this order. The toggle texts use the
     * synced snapshot values, not the buttons' local states.
     */
    private void renderToggleTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (homeBtn != null && homeBtn.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable("gui.touhou_little_maid.button.home." + maid.homeMode()), Component.translatable("gui.touhou_little_maid.button.home.desc")), mouseX, mouseY);
        } else if (pickBtn != null && pickBtn.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable("gui.touhou_little_maid.button.pickup." + maid.pickup()), Component.translatable("gui.touhou_little_maid.button.pickup.desc")), mouseX, mouseY);
        } else if (rideBtn != null && rideBtn.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable("gui.touhou_little_maid.button.maid_riding_set." + maid.rideable()), Component.translatable("gui.touhou_little_maid.button.maid_riding_set.desc")), mouseX, mouseY);
        } else if (openBackpackButton != null && openBackpackButton.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable("button.tlm_maid_manager.open_backpack")), mouseX, mouseY);
        } else if (scheduleButton != null && scheduleButton.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable(scheduleKey(scheduleDisplay))), mouseX, mouseY);
        } else if (viewTabButton != null && viewTabButton.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable(viewMode == 1 ? "gui.touhou_little_maid.bauble_button.close.desc" : "gui.touhou_little_maid.bauble_button.open.desc")), mouseX, mouseY);
        } else if (curiosTabButton != null && curiosTabButton.isHovered()) {
            guiGraphics.renderComponentTooltip(font, List.of(Component.translatable("screen.tlm_maid_manager.backpack_curios")), mouseX, mouseY);
        }
    }

    /**
     * Ordinal 0 and any unknown value map to the day schedule.
     */
    private static String scheduleKey(int ordinal) {
        return switch (ordinal) {
            case 1 -> "gui.touhou_little_maid.schedule.night";
            case 2 -> "gui.touhou_little_maid.schedule.all";
            case 3 -> "gui.tlm_maid_manager.schedule.precise";
            default -> "gui.touhou_little_maid.schedule.day";
        };
    }

    private void drawCenteredText(GuiGraphics guiGraphics, Component text, int x, int y, int color) {
        // Integer halving of the width can put odd-width text half a pixel to the left.
        guiGraphics.drawString(font, text, x - font.width(text) / 2, y, color, false);
    }

    /**
     * Draws at half scale by doubling the coordinates. The added half line height shifts the text
     * down, 4 scaled pixels for a 9-pixel font, which is 2 on screen.
     */
    private void drawSmallText(GuiGraphics guiGraphics, String text, int x, int y) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(0.5F, 0.5F, 1.0F);
        guiGraphics.drawString(font, text, x * 2, y * 2 + font.lineHeight / 2, 0x222222, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Scrolling inside the task panel pages by one and is consumed even at the first or last page.
     * Upward scroll goes back. A stored maid gets no paging from the wheel.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (stored) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        int px = leftPos + TASK_PANEL_X;
        int py = topPos + TASK_PANEL_Y;
        if (mouseX >= px && mouseX <= px + TASK_LIST_WIDTH && mouseY >= py && mouseY <= py + TASK_PANEL_HEIGHT) {
            if (scrollY > 0 && taskPage > 0) {
                taskPage--;
                rebuildTaskButtons();
            } else if (scrollY <= 0 && (taskPage + 1) * TASK_COUNT_PER_PAGE < allTasks.size()) {
                taskPage++;
                rebuildTaskButtons();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Only the left button is tested against the hand-drawn icons, and before the widgets. A click
     * elsewhere during editing goes to the widgets and leaves the edit open.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (editingName) {
                if (inIconButton(mouseX, mouseY, confirmBtnX, confirmBtnY)) {
                    confirmRename();
                    return true;
                }
                if (inIconButton(mouseX, mouseY, cancelBtnX, cancelBtnY)) {
                    stopEditingName();
                    return true;
                }
            } else if (inIconButton(mouseX, mouseY, editBtnX, editBtnY)) {
                startEditingName();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editingName) {
            // Escape cancels, Enter and keypad Enter confirm.
            // Other keys, including the tablet key and E, go to the edit box.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { stopEditingName(); return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { confirmRename(); return true; }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // The tablet key closes to the game rather than returning to the parent.
        if (InitKeyMapping.isOpenTabletKey(keyCode)) {
            InitKeyMapping.markTabletKeyClose();
            MaidTailDecoration.triggerWiggle();
            this.minecraft.setScreen(null);
            return true;
        }
        // E and Escape return to the parent through onClose.
        if (keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        MaidTailDecoration.triggerWiggle();
        this.minecraft.setScreen(parent);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
