// Stand-in for Minecraft's StreamEncoder (plain host stand-in written from the mod's callers).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
