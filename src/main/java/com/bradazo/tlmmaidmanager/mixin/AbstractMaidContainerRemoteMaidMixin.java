/*
 * Fills in the container's maid when the constructor's own assignment stores null, so a menu can
 * still open for a maid that the lookup did not find. The injection runs right after the first
 * write to the maid field. If that write left null, the maid is resolved by id from other sources:
 * on the server, loaded levels and then StoredMaidContainerRegistry; on the client, a proxy from
 * RemoteMaidDataCache. The result is written in through a reflected Field that is looked up once
 * when the class loads.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.client.util.RemoteMaidDataCache;
import com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractMaidContainer.class)
public abstract class AbstractMaidContainerRemoteMaidMixin {

    /**
     * Null if the lookup failed; every injection then leaves the maid as the constructor set it.
     */
    private static final Field MAID_FIELD = findMaidField();

    /**
     * Targets the first PUTFIELD to maid and shifts after it, so getMaid() already returns what
     * the constructor stored.
     */
    @Inject(method = "<init>", remap = false, at = @At(
        value = "FIELD",
        ordinal = 0,
        opcode = Opcodes.PUTFIELD,
        shift = At.Shift.AFTER,
        target = "Lcom/github/tartaricacid/touhoulittlemaid/inventory/container/AbstractMaidContainer;maid:Lcom/github/tartaricacid/touhoulittlemaid/entity/passive/EntityMaid;"))
    private void tlmmaidmanager$remoteMaid(MenuType<?> menuType, int containerId, Inventory inv, int entityId, CallbackInfo ci) {
        AbstractMaidContainer self = (AbstractMaidContainer) (Object) this;
        // The constructor found the maid itself; nothing to replace.
        if (self.getMaid() != null) return;

        EntityMaid resolved = resolveRemoteMaid(inv.player.level(), entityId);
        if (resolved != null && MAID_FIELD != null) {
            try {
                MAID_FIELD.set(self, resolved);
            } catch (Exception e) {
                // A failed set is only logged; the maid stays null, so
                // AbstractMaidContainerMixin's stillValid then reports the container invalid.
                TouhouLittleMaidManager.LOGGER.warn("Failed to set remote maid on container entityId={}", entityId, e);
            }
        }
    }

    /**
     * On the server, checks every loaded level and returns the first entity with this id that is
     * an EntityMaid, then falls back to the registry's stored maid; on the client, builds a proxy
     * from cached data.
     */
    private static EntityMaid resolveRemoteMaid(Level level, int entityId) {
        if (level instanceof ServerLevel serverLevel) {
            for (ServerLevel l : serverLevel.getServer().getAllLevels()) {
                Entity e = l.getEntity(entityId);
                if (e instanceof EntityMaid) {
                    return (EntityMaid) e;
                }
            }
            return StoredMaidContainerRegistry.get(entityId);
        }

        if (level.isClientSide) {
            return RemoteMaidDataCache.createProxy(level, entityId);
        }

        // Reached only by a server-side level that is not a ServerLevel.
        return null;
    }

    private static Field findMaidField() {
        try {
            Field f = AbstractMaidContainer.class.getDeclaredField("maid");
            // Lets set() succeed whatever access modifier the field has.
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            TouhouLittleMaidManager.LOGGER.warn("Failed to access AbstractMaidContainer.maid field", e);
            return null;
        }
    }
}
