/*
 * Defines four key mappings in one category, registers them, and polls them on each client tick.
 * Per-key static flags give edge detection, so a packet goes out only on the tick a key goes from
 * up to down. Summon, recall and anchor need the tablet item in either hand or, with curios
 * loaded, in a curios slot. The open-tablet key needs no open screen and is suppressed after a
 * screen closed through it until the key is released.
 */
package com.bradazo.tlmmaidmanager.client.init;

import com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.AnchorSpiritPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletFromCuriosPacket;
import com.bradazo.tlmmaidmanager.network.message.RecallAllMaidsPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonAllMaidsPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端按键映射注册
 */
public final class InitKeyMapping {

    /**
     * IN_GAME context limits the binding to gameplay; the default key is N.
     */
    public static final KeyMapping SUMMON_ALL = new KeyMapping(
            "key.tlm_maid_manager.summon_all",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.category.tlm_maid_manager"
    );

    public static final KeyMapping RECALL_ALL = new KeyMapping(
            "key.tlm_maid_manager.recall_all",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.category.tlm_maid_manager"
    );

    public static final KeyMapping OPEN_TABLET_FROM_CURIOS = new KeyMapping(
            "key.tlm_maid_manager.open_tablet_from_curios",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.category.tlm_maid_manager"
    );

    public static final KeyMapping SPIRIT_ANCHOR = new KeyMapping(
            "key.tlm_maid_manager.spirit_anchor",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.category.tlm_maid_manager"
    );

    /** 按键按下状态追踪，用于检测"刚按下"事件 */
    private static boolean summonAllDown = false;
    /**
     * Each flag holds the key state seen on the previous tick and is updated every tick whether or
     * not a packet was sent.
     */
    private static boolean recallAllDown = false;
    private static boolean openTabletDown = false;
    private static boolean spiritAnchorDown = false;
    /** 界面因同一个按键关闭后，吞掉随后的重复触发 */
    private static boolean suppressOpenAfterKeyClose = false;

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SUMMON_ALL);
        event.register(RECALL_ALL);
        event.register(OPEN_TABLET_FROM_CURIOS);
        event.register(SPIRIT_ANCHOR);
    }

    /**
     * 在客户端 tick 事件中调用，检测快捷键按下并发送对应网络包。
     * 仅当检测到按键从"未按下"变为"按下"时触发（单次事件）。
     * 召唤/召回/灵魂锚定需要持有多普勒平板（主手、副手或饰品栏）才生效。
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Without a player the tick returns before any flag is updated, so the last seen key
        // states carry over.
        if (player == null) return;

        // 检查是否持有多普勒平板（主手、副手或饰品栏）
        boolean holdingTablet = isHoldingTablet(player);

        boolean summonNow = SUMMON_ALL.isDown();
        // Example: N held for three ticks sends on tick one only, since ticks two and three see
        // summonAllDown already true. A press made without the tablet is consumed; picking the
        // tablet up while still holding N sends nothing.
        if (summonNow && !summonAllDown) {
            if (holdingTablet) {
                PacketDistributor.sendToServer(new SummonAllMaidsPacket());
            }
        }
        summonAllDown = summonNow;

        boolean recallNow = RECALL_ALL.isDown();
        if (recallNow && !recallAllDown) {
            if (holdingTablet) {
                PacketDistributor.sendToServer(new RecallAllMaidsPacket());
            }
        }
        recallAllDown = recallNow;

        boolean openNow = OPEN_TABLET_FROM_CURIOS.isDown();
        // openTabletDown is still updated while a screen is open, so a key already held when the
        // screen closes does not count as a fresh press.
        if (openNow && !openTabletDown && mc.screen == null) {
            if (!suppressOpenAfterKeyClose) {
                PacketDistributor.sendToServer(new OpenTabletFromCuriosPacket());
            }
        }
        // Suppression lasts until a tick sees the key up, so the press that closed a screen cannot
        // also reopen the tablet.
        if (!openNow) {
            suppressOpenAfterKeyClose = false;
        }
        openTabletDown = openNow;

        boolean anchorNow = SPIRIT_ANCHOR.isDown();
        if (anchorNow && !spiritAnchorDown) {
            if (holdingTablet) {
                PacketDistributor.sendToServer(new AnchorSpiritPacket());
            }
        }
        spiritAnchorDown = anchorNow;
    }

    public static void markTabletKeyClose() {
        suppressOpenAfterKeyClose = true;
    }

    public static boolean isOpenTabletKey(int keyCode) {
        // Compares against the currently bound key, so rebinding is followed; modifiers are not
        // checked.
        return keyCode == OPEN_TABLET_FROM_CURIOS.getKey().getValue();
    }

    private static boolean isHoldingTablet(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (mainHand.is(InitItems.MAID_MANAGER.get()) || offHand.is(InitItems.MAID_MANAGER.get())) {
            return true;
        }
        // Curios slots are consulted only when the curios mod is loaded; otherwise only the two
        // hands count.
        if (ModList.get().isLoaded("curios")) {
            return !CuriosTabletIntegration.getTabletFromCurios(player).isEmpty();
        }
        return false;
    }
}
