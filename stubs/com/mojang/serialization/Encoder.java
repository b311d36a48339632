// Stand-in for DataFixerUpper's Encoder (plain host stand-in written from the mod's callers).
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
