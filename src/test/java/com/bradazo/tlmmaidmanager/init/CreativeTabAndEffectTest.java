package com.bradazo.tlmmaidmanager.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;

/** The mod's creative tab and its effect, as the game finds them in the registries (Curios present). */
class CreativeTabAndEffectTest {
    /** The paths of the items the registered main tab lists, in order, after its title and icon. */
    static List<String> mainTab() {
        GameHost.start();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("tlm_maid_manager:main_tab"));
        assertEquals("TLM Maid Manager", tab.getDisplayName().getString());
        assertEquals(InitItems.MAID_MANAGER.get(), tab.getIconItem().getItem());
        return tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
    }

    /** The tab lists the tablet, the work block and every augment, the satchel included; thought_steel is neutral. */
    @Test
    void mainTabAndThoughtSteel() {
        assertEquals(List.of("tlm_maid_manager:maid_manager", "tlm_maid_manager:work_block", "tlm_maid_manager:augment_satchel",
                "tlm_maid_manager:augment_projector", "tlm_maid_manager:augment_emergency_chip",
                "tlm_maid_manager:augment_spirit_anchor", "tlm_maid_manager:augment_shrine_module"), mainTab());
        assertEquals(MobEffectCategory.NEUTRAL,
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("tlm_maid_manager:thought_steel")).getCategory());
    }
}
