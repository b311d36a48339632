// Stand-in for the maid mod's main class (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.GameContextRegister;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ToolRegister;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.init.InitContainer;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.network.message.CheckSchedulePosPacket;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidConfigPackage;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidTaskPackage;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The maid mod: its registries, its packets, its world data listeners, and the extensions other mods
 * declare with @LittleMaidExtension (found in the loaded mods' classes when registration begins).
 */
@Mod(TouhouLittleMaid.MOD_ID)
public class TouhouLittleMaid {
    public static final String MOD_ID = "touhou_little_maid";
    private static final List<ILittleMaid> EXTENSIONS = new ArrayList<>();
    private static boolean extensionsLoaded;

    public TouhouLittleMaid(IEventBus modBus) {
        InitItems.ITEMS.register(modBus);
        InitDataComponent.DATA_COMPONENTS.register(modBus);
        InitEntities.ENTITY_TYPES.register(modBus);
        InitEntities.ACTIVITIES.register(modBus);
        InitContainer.CONTAINER_TYPE.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, TouhouLittleMaid::registerPayloads);
        modBus.addListener(RegisterEvent.class, e -> loadExtensions());
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, MaidWorldData::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(EntityLeaveLevelEvent.class, MaidWorldData::onEntityLeave);
    }

    public static List<ILittleMaid> getExtensions() {
        return EXTENSIONS;
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1.0.0");
        registrar.playToServer(MaidConfigPackage.TYPE, MaidConfigPackage.STREAM_CODEC, MaidConfigPackage::handle);
        registrar.playToServer(MaidTaskPackage.TYPE, MaidTaskPackage.STREAM_CODEC, MaidTaskPackage::handle);
        registrar.playToClient(CheckSchedulePosPacket.TYPE, CheckSchedulePosPacket.STREAM_CODEC, CheckSchedulePosPacket::handle);
    }

    /** Once, after every mod is constructed: instantiates each extension and lets it register its AI tools and contexts. */
    private static void loadExtensions() {
        if (extensionsLoaded) return;
        extensionsLoaded = true;
        ModList.get().getAllScanData().forEach(scan -> scan.getAnnotatedBy(LittleMaidExtension.class, ElementType.TYPE).forEach(a -> {
            try {
                EXTENSIONS.add((ILittleMaid) Class.forName(a.clazz().getClassName()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load maid extension " + a.clazz().getClassName(), e);
            }
        }));
        ToolRegister tools = new ToolRegister();
        GameContextRegister contexts = new GameContextRegister();
        for (ILittleMaid extension : EXTENSIONS) {
            extension.registerAITool(tools);
            extension.registerAIMaidContext(contexts);
        }
    }
}
