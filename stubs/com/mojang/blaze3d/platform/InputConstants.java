// Stand-in for Mojang's InputConstants (plain host stand-in written from the mod's callers).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keys and, standing in for the physical keyboard, the set of keys held down now. */
public class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    public static void setKeyHeld(int key, boolean held) {
        if (held) HELD.add(key); else HELD.remove(key);
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** One Key instance per type and value, so keys compare by identity. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }
    }
}
