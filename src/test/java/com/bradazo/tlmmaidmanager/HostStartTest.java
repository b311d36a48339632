/*
 * Starts the game host and checks that the mod came up in it: its ids are in the item, block,
 * menu, effect and creative-tab registries, its network payloads are registered with the expected
 * count in each direction, and its common config is bound to Config.SPEC.
 */
package com.bradazo.tlmmaidmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The host loads the mod: its registries, payloads and config are in place. */
class HostStartTest {

    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) {
            // Each path is looked up in the mod's namespace; the message names the path and
            // registry, so a failure says which entry is absent.
            assertTrue(registry.containsKey(ResourceLocation.fromNamespaceAndPath(TouhouLittleMaidManager.MODID, path)),
                    path + " in " + registry.key().location());
        }
    }

    @Test
    void modLoadsIntoTheHost() {
        GameHost.start();
        assertRegistered(BuiltInRegistries.ITEM, "maid_manager", "augment_projector", "augment_emergency_chip",
                "augment_spirit_anchor", "augment_shrine_module", "augment_satchel", "work_block");
        assertRegistered(BuiltInRegistries.BLOCK, "work_block");
        assertRegistered(BuiltInRegistries.MENU, "tablet_storage_container", "tablet_augment_container",
                "precise_schedule_container");
        assertRegistered(BuiltInRegistries.MOB_EFFECT, "thought_steel");
        assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "main_tab");

        // Payloads of other namespaces are dropped, then the mod's are grouped by direction and
        // counted.
        Map<PacketFlow, Long> flows = NetworkRegistry.payloads().entrySet().stream()
                .filter(e -> e.getKey().getNamespace().equals(TouhouLittleMaidManager.MODID))
                .collect(Collectors.groupingBy(e -> e.getValue().flow(), Collectors.counting()));
        // An exact map, so adding or removing any payload of the mod changes one of these counts
        // and fails the test.
        assertEquals(Map.of(PacketFlow.CLIENTBOUND, 9L, PacketFlow.SERVERBOUND, 30L), flows);

        // Both orElseThrow calls make a missing mod container or common config fail the test.
        ModConfig config = ModList.get().getModContainerById(TouhouLittleMaidManager.MODID).orElseThrow()
                .getConfig(ModConfig.Type.COMMON).orElseThrow();
        assertSame(Config.SPEC, config.getSpec());
    }
}
