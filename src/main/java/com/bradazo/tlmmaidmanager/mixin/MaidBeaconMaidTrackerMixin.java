/*
 * Makes MaidTracker.onEntityLeave, in another mod, loop over a copied list of the level's entities
 * instead of the iterable returned by getAll().
 */
package com.bradazo.tlmmaidmanager.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.mastermarisa.maidbeacon.event.MaidTracker")
public abstract class MaidBeaconMaidTrackerMixin {

    @Redirect(method = "onEntityLeave", remap = false, require = 0,
        at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/entity/LevelEntityGetter;getAll()Ljava/lang/Iterable;"))
    private static Iterable<Entity> tlmmaidmanager$snapshotEntityList(LevelEntityGetter<Entity> getter) {
        List<Entity> list = new ArrayList<>();
        // Copying first means entities added or removed while onEntityLeave loops cannot change
        // the list it walks.
        for (Entity e : getter.getAll()) {
            list.add(e);
        }
        return list;
    }
}
