/*
 * Client-only entry point: dist = CLIENT means NeoForge constructs it only on a physical client,
 * alongside the common entry point with the same id. It registers key mappings and screen setup on
 * the mod bus. On the game bus it adds a key tick handler, a tab button for the maid container
 * GUI, login hooks for client data caches, and a custom config screen.
 */
package com.bradazo.tlmmaidmanager;

import com.bradazo.tlmmaidmanager.client.init.InitContainerGui;
import com.bradazo.tlmmaidmanager.client.init.InitKeyMapping;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

//客户端仅初始化
@Mod(value = TouhouLittleMaidManager.MODID, dist = Dist.CLIENT)
public class TouhouLittleMaidManagerClient {
    public TouhouLittleMaidManagerClient(IEventBus modEventBus, ModContainer modContainer) {
        // Key mappings must be registered through the mod-bus registration event, while their
        // per-tick handling is added to the game bus below.
        modEventBus.addListener(InitKeyMapping::registerKeyMappings);
        // 注册 GUI 事件
        modEventBus.addListener(InitContainerGui::clientSetup);

        NeoForge.EVENT_BUS.addListener(InitKeyMapping::onClientTick);

        // 在女仆 GUI 标签栏添加精细调度按钮（装有 touhou_maid_affection 时按钮位置右移）
        NeoForge.EVENT_BUS.addListener((com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent event) -> {
            boolean affectionLoaded = net.neoforged.fml.ModList.get().isLoaded("touhou_maid_affection");
            // The x position is relative to the GUI's left edge. With getLeftPos 100, the tab
            // lands at 269, or at 294 when touhou_maid_affection is loaded; y is always 5 below
            // the top edge.
            int tabX = event.getLeftPos() + (affectionLoaded ? 194 : 169);
            com.bradazo.tlmmaidmanager.client.gui.screen.PreciseTabButton tab =
                    new com.bradazo.tlmmaidmanager.client.gui.screen.PreciseTabButton(
                            tabX, event.getTopPos() + 5,
                            b -> PacketDistributor.sendToServer(
                                    new com.bradazo.tlmmaidmanager.network.message.OpenPreciseScheduleGuiPacket(
                                            event.getGui().getMaid().getId())));
            // 已在精细调度界面时禁用本按钮，避免重复点击打开同一界面
            if (event.getGui() instanceof com.bradazo.tlmmaidmanager.client.gui.screen.PreciseScheduleScreen) {
                tab.active = false;
            }
            // The string is the id the button is added under in the event, distinct from this
            // mod's other buttons.
            event.addButton("tlm_maid_manager_precise_schedule", tab);
        });

        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.client.data.ClientPreciseScheduleData::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.client.data.ClientMaidStatusCache::onPlayerLoggedIn);
        // Each client cache class hooks login separately. The extension point below then gives the
        // mod list a ConfigurationScreen whose section factory opens every section as
        // TabletConfigSectionScreen, passing through the parent screen, config type, config and
        // title.
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.client.util.RemoteMaidDataCache::onPlayerLoggedIn);
        // 注册模组配置界面
        modContainer.registerExtensionPoint(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class,
                (container, parent) -> new net.neoforged.neoforge.client.gui.ConfigurationScreen(container, parent,
                        (screen, type, config, title) -> new com.bradazo.tlmmaidmanager.client.gui.screen.TabletConfigSectionScreen(
                                screen, type, config, title)));
    }
}
