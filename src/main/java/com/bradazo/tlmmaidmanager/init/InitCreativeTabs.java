/*
 * Registers one creative tab whose icon is the maid manager and whose contents are the mod's block
 * and items, added in the listed order.
 */
package com.bradazo.tlmmaidmanager.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tlm_maid_manager");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            TABS.register("main_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tlm_maid_manager"))
                    .icon(() -> new ItemStack(InitItems.MAID_MANAGER.get()))
                    .displayItems((parameters, output) -> {
                        // The lambda runs when the tab's contents are built, after registration,
                        // so every get here resolves to a registered item.
                        output.accept(InitItems.MAID_MANAGER.get());
                        output.accept(InitBlocks.WORK_BLOCK_ITEM.get());
                        // AUGMENT_SATCHEL is null when Curios is not loaded, so calling get on it
                        // without this check would throw a NullPointerException while the tab is
                        // filled.
                        if (InitItems.AUGMENT_SATCHEL != null) {
                            output.accept(InitItems.AUGMENT_SATCHEL.get());
                        }
                        output.accept(InitItems.AUGMENT_PROJECTOR.get());
                        output.accept(InitItems.AUGMENT_EMERGENCY_CHIP.get());
                        output.accept(InitItems.AUGMENT_SPIRIT_ANCHOR.get());
                        output.accept(InitItems.AUGMENT_SHRINE_MODULE.get());
                    })
                    .build());
}
