// Stand-in for Minecraft's MultiPlayerGameMode (plain host stand-in written from the mod's callers).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The local player's actions: each runs on the client first, as in Minecraft, then reaches the server
 * as its packet would, where the server player does it for real.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer server() {
        return minecraft.getServerPlayer();
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        player.getItemInHand(hand).use(player.level(), player, hand);
        ServerPlayer sp = server();
        return sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
    }

    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = server();
        return sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
    }

    /** Right-click on an entity the client sees (by its id). */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        player.interactOn(target, hand);
        ServerPlayer sp = server();
        Entity serverTarget = sp.level().getEntity(target.getId());
        return serverTarget == null ? InteractionResult.PASS : sp.interactOn(serverTarget, hand);
    }

    public void attack(Player player, Entity target) {
        ServerPlayer sp = server();
        Entity serverTarget = sp.level().getEntity(target.getId());
        if (serverTarget != null) sp.attack(serverTarget);
    }

    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        return server().gameMode.destroyBlock(pos);
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer sp = server();
        if (sp.containerMenu.containerId != containerId) return;
        sp.containerMenu.clicked(slotId, button, type, sp);
        Minecraft.syncMenuFromServer(sp, sp.containerMenu);
    }
}
