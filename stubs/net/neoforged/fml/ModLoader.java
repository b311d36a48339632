// Stand-in for FML's mod loading (plain host stand-in written from the mod's callers).
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStreamReader;
import java.lang.annotation.ElementType;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.ModFileScanData;

/**
 * Loads mods as NeoForge does: reads META-INF/neoforge.mods.toml, scans the mod's classes, constructs
 * the @Mod classes of present mods for the running dist with their mod bus and container, then fires
 * the registry, payload, key-mapping, menu-screen events on each mod bus. Stand-in mods (stubs/) are
 * found by the same scan.
 */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static void load() throws Exception {
        // Vanilla content registers itself when these classes load.
        for (String c : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.schedule.Activity")) {
            Class.forName(c);
        }
        ModList modList = ModList.get();
        ModFileScanData scan = modList.getAllScanData().getFirst();
        Set<String> tomlMods = new java.util.LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            Config toml = new TomlParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
            List<Config> mods = toml.get("mods");
            for (Config mod : mods) tomlMods.add(mod.get("modId"));
            scan.scan(Path.of(url.toURI()).getParent().getParent());
        }
        tomlMods.forEach(modList::addMod);
        Language.loadNamespaces(modList.getLoadedModIds());

        // Stand-in mods first, then the mods of the toml files, each in a stable order.
        List<ModFileScanData.AnnotationData> mods = new ArrayList<>(scan.getAnnotatedBy(Mod.class, ElementType.TYPE).toList());
        mods.sort((a, b) -> {
            String ia = (String) a.annotationData().get("value"), ib = (String) b.annotationData().get("value");
            int c = Boolean.compare(tomlMods.contains(ia), tomlMods.contains(ib));
            return c != 0 ? c : a.clazz().getClassName().compareTo(b.clazz().getClassName());
        });
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (ModFileScanData.AnnotationData mod : mods) {
            String modId = (String) mod.annotationData().get("value");
            Object dist = mod.annotationData().get("dist");
            if (!modList.isLoaded(modId)) continue;
            if (dist instanceof List<?> dists && !dists.contains(FMLEnvironment.dist.name())) continue;
            ModContainer container = containers.computeIfAbsent(modId, id -> new ModContainer(id, BusBuilder.builder().build()));
            construct(Class.forName(mod.clazz().getClassName()), container);
        }
        containers.values().forEach(modList::addContainer);

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES.values()) {
            post(containers, new RegisterEvent(registry));
        }
        // Besides RegisterEvent, only these mod-bus events are posted; NeoForge also fires
        // lifecycle events such as FMLCommonSetupEvent and FMLClientSetupEvent on each mod bus,
        // and those never reach the mods here.
        post(containers, new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            post(containers, new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            post(containers, new RegisterMenuScreensEvent());
        }
        for (ModFileScanData.AnnotationData holder : scan.getAnnotatedBy(GameTestHolder.class, ElementType.TYPE).toList()) {
            GameTestRegistry.register(Class.forName(holder.clazz().getClassName()));
        }
    }

    private static void post(Map<String, ModContainer> containers, Event event) {
        for (ModContainer c : containers.values()) c.getEventBus().post(event);
    }

    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        // Takes the first public constructor without checking how many there are, and fails with
        // an index error when there is none; NeoForge rejects a mod class that does not have
        // exactly one public constructor.
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
            else throw new IllegalArgumentException("Unsupported mod constructor parameter " + types[i]);
        }
        ctor.newInstance(args);
    }
}
