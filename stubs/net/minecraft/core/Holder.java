// Stand-in for Minecraft's Holder (plain host stand-in written from the mod's callers).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Holds a registry value. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered holder: its key is known at once, its value is bound when registered. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key) { this.key = key; }

        public ResourceKey<T> key() { return key; }

        public void bindValue(T value) { this.value = value; }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Unbound value in holder " + key.location());
            return value;
        }
    }
}
