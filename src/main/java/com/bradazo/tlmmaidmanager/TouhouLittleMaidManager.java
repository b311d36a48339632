/*
 * Acts as the mod's common entry point: NeoForge constructs it with the mod event bus and mod
 * container, and the constructor wires up the rest of the mod. It attaches the deferred registers
 * and packet registration to the mod bus. It then subscribes gameplay handlers to the global
 * NeoForge game bus, some as whole objects and some as single static methods. Optional
 * integrations are subscribed only when their mod is present, and the config spec is registered
 * last.
 */
package com.bradazo.tlmmaidmanager;

import com.bradazo.tlmmaidmanager.event.EmergencyChipHandler;
import com.bradazo.tlmmaidmanager.event.MaidAutoRecoverHandler;
import com.bradazo.tlmmaidmanager.event.MaidDeathHandler;
import com.bradazo.tlmmaidmanager.event.MaidInteractHandler;
import com.bradazo.tlmmaidmanager.event.MaidProjectorHandler;
import com.bradazo.tlmmaidmanager.event.MaidRecordRelinkHandler;
import com.bradazo.tlmmaidmanager.event.SpiritAnchorHandler;
import com.bradazo.tlmmaidmanager.event.TabletItemHandler;
import com.bradazo.tlmmaidmanager.event.WorkBlockInteractHandler;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.init.InitContainer;
import com.bradazo.tlmmaidmanager.init.InitCreativeTabs;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.init.InitMobEffects;
import com.bradazo.tlmmaidmanager.network.NetworkHandler;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(TouhouLittleMaidManager.MODID)
public class TouhouLittleMaidManager {
    /**
     * Must equal the mod id in the mod metadata for NeoForge to construct this class. The client
     * entry point reuses it so both classes belong to the same mod.
     */
    public static final String MODID = "tlm_maid_manager";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TouhouLittleMaidManager(IEventBus modEventBus, ModContainer modContainer) {
        // Each DeferredRegister has to be attached to the mod bus during construction, so its
        // entries are created when the registry events fire. InitBlocks supplies two registers,
        // one for blocks and one for items.
        InitItems.ITEMS.register(modEventBus);
        InitBlocks.BLOCKS.register(modEventBus);
        InitBlocks.ITEMS.register(modEventBus);
        InitDataComponent.DATA_COMPONENTS.register(modEventBus);
        InitCreativeTabs.TABS.register(modEventBus);
        InitContainer.CONTAINER_TYPE.register(modEventBus);
        InitMobEffects.MOB_EFFECTS.register(modEventBus);
        //注册网络包
        modEventBus.addListener(NetworkHandler::registerPacket);
        //注册游戏事件处理器
        NeoForge.EVENT_BUS.register(new MaidDeathHandler());
        // register(object) subscribes the instance's annotated handler methods, while addListener
        // with a method reference subscribes one static method. MaidProjectorHandler uses both:
        // the instance for its annotated handlers and a separate static server-tick listener.
        NeoForge.EVENT_BUS.register(new MaidProjectorHandler());
        NeoForge.EVENT_BUS.addListener(MaidProjectorHandler::onServerTick);
        NeoForge.EVENT_BUS.register(new EmergencyChipHandler());
        NeoForge.EVENT_BUS.addListener(SpiritAnchorHandler::onServerTick);
        NeoForge.EVENT_BUS.register(new MaidInteractHandler());
        NeoForge.EVENT_BUS.register(new WorkBlockInteractHandler());
        NeoForge.EVENT_BUS.register(new MaidAutoRecoverHandler());
        NeoForge.EVENT_BUS.addListener(TabletItemHandler::onItemEntityTick);
        // The relink handler goes first: its MaidIndex scan cannot see the joining maid yet, so the
        // index adds her after it.
        NeoForge.EVENT_BUS.addListener(MaidRecordRelinkHandler::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(MaidIndex::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(MaidIndex::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(MaidIndex::onMaidTamed);
        // The event type is written out in the lambda parameter because addListener infers which
        // event to listen for from it. After the server has started, the listener hands the server
        // to WorkBlockData.reapplyForcedChunks.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStartedEvent e) ->
                com.bradazo.tlmmaidmanager.world.WorkBlockData.reapplyForcedChunks(e.getServer()));
        // Several classes hook the same player login event. Listeners at the same priority run in
        // the order they were added, so these run in the order listed.
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.network.MaidListSync::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.network.MaidListSync::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.network.message.OpenMaidBackpackPacket::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry::onPlayerLoggedIn);
        // The Curios method reference is only evaluated inside this branch, so the compat class is
        // not linked unless Curios is loaded.
        if (net.neoforged.fml.ModList.get().isLoaded("curios")) {
            NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.compat.curios.CuriosTabletIntegration::onCanEquip);
        }

        // Unlike the Curios check, this one goes through SableCompat.isLoaded, and the server tick
        // listener is added only when that returns true.
        if (com.bradazo.tlmmaidmanager.compat.sable.SableCompat.isLoaded()) {
            NeoForge.EVENT_BUS.addListener(com.bradazo.tlmmaidmanager.compat.sable.SableCompat::onServerTick);
        }

        // 注册模组配置文件
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
