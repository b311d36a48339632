package com.bradazo.tlmmaidmanager.event;

import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking a work block with a tablet held elsewhere than the main hand (off hand or a
 * Curios slot) opens the work-block UI, which the tablet's own useOn only does from the main hand.
 */
public class WorkBlockInteractHandler {

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(InitBlocks.WORK_BLOCK.get())) return;
        // The main-hand tablet goes through ItemMaidManager.useOn as usual.
        if (player.getMainHandItem().getItem() instanceof ItemMaidManager) return;
        ItemStack tablet = ItemMaidManager.getTabletInHand(player);
        if (tablet.isEmpty()) return;
        ItemMaidManager.openWorkBlockUi(player, tablet, event.getPos());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
