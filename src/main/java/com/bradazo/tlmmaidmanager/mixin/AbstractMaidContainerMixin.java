/*
 * Changes two behaviours of every maid container. The validity check is decided here from
 * ownership and maid state alone. Closing a container saves its maid through
 * StoredMaidContainerRegistry.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMaidContainer.class)
public class AbstractMaidContainerMixin {

    /**
     * A return value is always set at HEAD, so the container's own check never runs; no distance
     * to the player is tested, only ownership, being alive and not sleeping.
     */
    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true, remap = false)
    private void tlmmaidmanager$allowRemote(Player playerIn,
            CallbackInfoReturnable<Boolean> cir) {
        EntityMaid maid = ((AbstractMaidContainer) (Object) this).getMaid();
        // A container whose maid could not be resolved is reported invalid.
        if (maid == null) {
            cir.setReturnValue(false);
            return;
        }
        cir.setReturnValue(maid.isOwnedBy(playerIn) && maid.isAlive() && !maid.isSleeping());
    }

    @Inject(method = "removed", at = @At("HEAD"), remap = false)
    private void tlmmaidmanager$persistShadow(Player playerIn, CallbackInfo ci) {
        EntityMaid maid = ((AbstractMaidContainer) (Object) this).getMaid();
        // Runs at the start of every close; containers without a maid are skipped.
        if (maid != null) {
            StoredMaidContainerRegistry.persist(maid);
        }
    }
}
