/*
 * Single-stack tablet augment with no data of its own; its tooltip adds a gray description and a
 * dark gray italic quote.
 */
package com.bradazo.tlmmaidmanager.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemShrineModule extends ItemTabletAugment {
    public ItemShrineModule() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both keys resolve through the language files, so wording changes need no code change.
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_shrine_module")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_shrine_module.quote")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
