package com.bradazo.tlmmaidmanager.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import net.neoforged.fml.ModList;

/**
 * Reflection-based interface to Call Response mod API.
 * No compile-time dependency — all calls via reflection.
 */
public final class CallResponseCompat {

    private static final String MOD_ID = "callresponse";

    private static final String EMOTION_DATA_CLASS = "com.github.JumDa5he.callresponse.compat.emotion.EmotionData";
    private static final String HUNGER_DATA_CLASS = "com.github.JumDa5he.callresponse.compat.hunger.HungerData";

    private CallResponseCompat() {
    }

    /**
     * The getters below do not check this themselves. If the mod is absent, the class lookup fails
     * and they return their fallback value.
     */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Returns [trust, fear] or null if CR is not loaded or data not available. */
    public static int[] getEmotion(EntityMaid maid, UUID playerId) {
        // Any failure, such as a missing class, a changed signature or a wrong return type, yields
        // null instead of an exception.
        try {
            // The classes and methods are resolved again on every call; nothing is cached.
            Class<?> cls = Class.forName(EMOTION_DATA_CLASS);
            Method get = cls.getMethod("get", EntityMaid.class, UUID.class);
            Object values = get.invoke(null, maid, playerId);
            if (values == null) return null;
            Method trust = values.getClass().getMethod("trust");
            Method fear = values.getClass().getMethod("fear");
            // Unboxing a null trust or fear value throws, and the catch turns that into null.
            return new int[]{(Integer) trust.invoke(values), (Integer) fear.invoke(values)};
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns hunger value or -1 if CR is not loaded or the lookup fails. */
    public static float getHunger(EntityMaid maid) {
        try {
            Class<?> cls = Class.forName(HUNGER_DATA_CLASS);
            Method get = cls.getMethod("get", EntityMaid.class);
            // A null return fails on unboxing and is reported as -1, the same as a failed lookup.
            return (Float) get.invoke(null, maid);
        } catch (Exception e) {
            return -1f;
        }
    }

    /** Returns the lower-case tendency name or null. */
    public static String getTendency(EntityMaid maid, UUID playerId) {
        try {
            Class<?> cls = Class.forName(EMOTION_DATA_CLASS);
            Method getTendency = cls.getMethod("getTendency", EntityMaid.class, UUID.class);
            Object tendency = getTendency.invoke(null, maid, playerId);
            // Lower-casing uses Locale.ROOT so the result does not depend on the system locale.
            return tendency != null ? ((Enum<?>) tendency).name().toLowerCase(Locale.ROOT) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
