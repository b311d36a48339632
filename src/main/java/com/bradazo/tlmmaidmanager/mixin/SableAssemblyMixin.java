package com.bradazo.tlmmaidmanager.mixin;

import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.compat.sable.SableCompatImpl;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps Sable's assembly of world blocks into a sub-level, so work blocks among them are re-keyed
 * onto the new sub-level instead of being dropped and placed again.
 */
@Pseudo
@Mixin(ServerSubLevelContainer.class)
public abstract class SableAssemblyMixin {

    /** At HEAD the blocks are still in the world, where beginAssembly finds the work blocks. */
    @Inject(method = "assemble", at = @At("HEAD"), remap = false)
    private static void tlmmaidmanager$beginAssembly(ServerLevel level, Iterable<BlockPos> blocks,
            CallbackInfoReturnable<ServerSubLevel> cir) {
        SableCompat.beginAssembly(level, blocks);
    }

    /** Every return closes the assembly; a null sub-level (nothing assembled) only closes it. */
    @Inject(method = "assemble", at = @At("RETURN"), remap = false)
    private static void tlmmaidmanager$endAssembly(ServerLevel level, Iterable<BlockPos> blocks,
            CallbackInfoReturnable<ServerSubLevel> cir) {
        SableCompatImpl.endAssembly(level, cir.getReturnValue());
    }
}
