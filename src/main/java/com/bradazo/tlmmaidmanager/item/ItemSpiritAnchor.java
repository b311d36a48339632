/*
 * Single-stack tablet augment with no data of its own; its tooltip shows a description, an italic
 * quote and a credit line.
 */
package com.bradazo.tlmmaidmanager.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemSpiritAnchor extends ItemTabletAugment {
    public ItemSpiritAnchor() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_spirit_anchor")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_spirit_anchor.quote")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // The credit line uses dark gray without italics, so it stands apart from the quote above
        // it.
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_spirit_anchor.credit")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
