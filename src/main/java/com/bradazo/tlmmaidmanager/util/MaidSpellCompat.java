/*
 * Sets an entity's health through the spell mod's write guard when that mod is loaded, and through
 * plain setHealth otherwise, reaching every spell-mod class by reflection. storedHealth reads a
 * saved health value from NBT.
 */
package com.bradazo.tlmmaidmanager.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * 运行时检测女仆法术模组，在其存在时通过其血量写入守卫的旁路写入血量；
 * 不存在时回退到原生 API。全程反射，不产生编译期强依赖。
 */
public final class MaidSpellCompat {

    private static final String SPELL_MOD_ID = "touhou_little_maid_spell";
    private static final String GUARD_CLASS = "com.github.yimeng261.maidspell.utils.MaidHealthWriteGuard";
    private static final String ACCESSOR_CLASS = "com.github.yimeng261.maidspell.mixin.accessor.LivingEntityHealthAccessor";

    private MaidSpellCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(SPELL_MOD_ID);
    }

    /**
     * 读取持久化血量：存在 {@code Health} 键时读取该值，
     * 否则以 {@code maid.getHealth()} 兜底。
     */
    public static float storedHealth(CompoundTag tag, EntityMaid maid) {
        // A tag without a Health key yields the maid's live health instead of getFloat's zero
        // default.
        return tag.contains("Health") ? tag.getFloat("Health") : maid.getHealth();
    }

    /**
     * 在法术模组存在时经守卫旁路直接写入血量数据槽，否则直接 {@code setHealth}。
     */
    public static void forceSetHealth(LivingEntity entity, float health) {
        // Without the mod, no reflection is attempted.
        if (!isLoaded()) {
            entity.setHealth(health);
            return;
        }
        // Any failure here, such as a missing class or method or a wrong return type, falls back
        // to setHealth below.
        try {
            Class<?> guard = Class.forName(GUARD_CLASS);
            Method runBypassing = guard.getMethod("runBypassing", Runnable.class);
            Class<?> accessorCls = Class.forName(ACCESSOR_CLASS);
            Method getAccessor = accessorCls.getMethod("maidspell$getHealthAccessor");
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Float> healthAccessor = (EntityDataAccessor<Float>) getAccessor.invoke(null);
            // Writes the health data slot directly, not through setHealth, inside a Runnable
            // handed to runBypassing.
            runBypassing.invoke(null, (Runnable) () -> entity.getEntityData().set(healthAccessor, health));
        } catch (Exception e) {
            // 反射失败时回退到直写
            entity.setHealth(health);
        }
    }
}
