// Stand-in for DataFixerUpper's JsonOps (plain host stand-in written from the mod's callers).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/** DynamicOps over gson: numbers, booleans and strings are primitives, lists arrays, maps objects. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Only number primitives pass here, while DataFixerUpper's JsonOps also reads a boolean
        // primitive as 1 or 0.
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public JsonElement createBoolean(boolean b) { return new JsonPrimitive(b); }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Only boolean primitives pass here, while DataFixerUpper's JsonOps also reads a number
        // primitive as true when it is nonzero.
        return input instanceof JsonPrimitive p && p.isBoolean() ? DataResult.success(p.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public JsonElement createString(String s) { return new JsonPrimitive(s); }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Only string primitives pass here, while DataFixerUpper's JsonOps also gives a number
        // primitive as its text.
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createList(List<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (!(input instanceof JsonArray a)) return DataResult.error(() -> "Not a list: " + input);
        List<JsonElement> list = new ArrayList<>();
        a.forEach(list::add);
        return DataResult.success(list);
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }

    @Override
    public JsonElement createIntList(IntStream ints) {
        JsonArray array = new JsonArray();
        ints.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<IntStream> getIntStream(JsonElement input) {
        return getList(input).flatMap(list -> {
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                if (!(list.get(i) instanceof JsonPrimitive p && p.isNumber())) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = p.getAsInt();
            }
            return DataResult.success(IntStream.of(out));
        });
    }
}
