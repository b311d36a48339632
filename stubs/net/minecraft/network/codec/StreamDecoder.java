// Stand-in for Minecraft's StreamDecoder (plain host stand-in written from the mod's callers).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
