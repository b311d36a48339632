/*
 * Registers one mob effect, thought_steel, in the tlm_maid_manager effect registry.
 */
package com.bradazo.tlmmaidmanager.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitMobEffects {
    /**
     * The effect is built as an empty anonymous subclass because the MobEffect constructor is
     * protected. The hex value is passed as the effect's colour argument.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "tlm_maid_manager");

    /** Neutral effect with no custom behaviour of its own. */
    public static final DeferredHolder<MobEffect, MobEffect> THOUGHT_STEEL =
            MOB_EFFECTS.register("thought_steel",
                    () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x9B6BD6) {});
}
