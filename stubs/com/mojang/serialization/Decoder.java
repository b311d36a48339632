// Stand-in for DataFixerUpper's Decoder (plain host stand-in written from the mod's callers).
package com.mojang.serialization;

public interface Decoder<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
