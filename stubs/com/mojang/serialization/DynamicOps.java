// Stand-in for DataFixerUpper's DynamicOps (plain host stand-in written from the mod's callers).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/** Builds and reads values of one data format (NbtOps is the one in use). */
public interface DynamicOps<T> {
    T createNumeric(Number n);

    DataResult<Number> getNumberValue(T input);

    T createBoolean(boolean b);

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.intValue() != 0); }

    T createString(String s);

    DataResult<String> getStringValue(T input);

    T createList(List<T> elements);

    DataResult<List<T>> getList(T input);

    T createMap(Map<String, T> entries);

    DataResult<Map<String, T>> getMap(T input);

    T createIntList(IntStream ints);

    DataResult<IntStream> getIntStream(T input);
}
