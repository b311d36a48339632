/*
 * Sneak-interacting with your own maid while holding a tablet in the main hand stores her into a
 * slab through ItemMaidManager.storeMaidToSlab, then messages the result.
 */
package com.bradazo.tlmmaidmanager.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MaidInteractHandler {

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide) return;
        if (!player.isShiftKeyDown()) return;
        if (!(event.getTarget() instanceof EntityMaid maid)) return;
        if (!(player.getMainHandItem().getItem() instanceof ItemMaidManager)) return;
        if (!maid.isOwnedBy(player)) return;
        // Stops here if the held tablet fails the owner check.
        if (!ItemMaidManager.ensureTabletOwner(player, player.getMainHandItem())) return;

        String name = maid.getDisplayName().getString();
        if (ItemMaidManager.storeMaidToSlab(player, maid)) {
            player.sendSystemMessage(
                    Component.translatable("message.tlm_maid_manager.maid_stored", name));
        } else {
            player.sendSystemMessage(
                    Component.translatable("message.tlm_maid_manager.no_empty_slab"));
        }
        // Cancelled whether storing worked or not, so the normal interaction with the maid doesn't
        // also run.
        event.setCanceled(true);
    }
}
