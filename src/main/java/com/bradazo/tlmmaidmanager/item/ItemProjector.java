/*
 * Single-stack tablet augment whose tooltip shows a countdown while its stored PROJECTOR_COOLDOWN
 * timestamp lies in the future.
 */
package com.bradazo.tlmmaidmanager.item;

import com.bradazo.tlmmaidmanager.init.InitDataComponent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemProjector extends ItemTabletAugment {
    public ItemProjector() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_projector")
                .withStyle(ChatFormatting.GRAY));
        Long cooldown = stack.get(InitDataComponent.PROJECTOR_COOLDOWN);
        // The cooldown is an absolute wall-clock time in milliseconds; no line appears when it is
        // missing or already past.
        if (cooldown != null && cooldown > System.currentTimeMillis()) {
            // Rounds up to whole seconds: 2500 ms left gives 2500/1000 + 1 = 3. Exactly 2000 ms
            // also gives 3, since the +1 is always added.
            long remainSec = (cooldown - System.currentTimeMillis()) / 1000 + 1;
            tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_projector.cooldown", remainSec)
                    .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_projector.quote")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
