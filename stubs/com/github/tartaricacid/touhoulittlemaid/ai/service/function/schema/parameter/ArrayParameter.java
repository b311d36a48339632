// Stand-in for the maid mod's ArrayParameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

import com.google.gson.JsonObject;

/** A list of items of one schema, with optional size bounds. */
public class ArrayParameter extends Parameter {
    private Parameter items;
    private Integer minItems;
    private Integer maxItems;

    public static ArrayParameter create() {
        return new ArrayParameter();
    }

    public ArrayParameter setDescription(String description) {
        this.description = description;
        return this;
    }

    public ArrayParameter setItems(Parameter items) {
        this.items = items;
        return this;
    }

    public ArrayParameter setMinItems(int minItems) {
        this.minItems = minItems;
        return this;
    }

    public ArrayParameter setMaxItems(int maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    @Override
    protected String type() {
        return "array";
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        if (items != null) json.add("items", items.toJson());
        if (minItems != null) json.addProperty("minItems", minItems);
        if (maxItems != null) json.addProperty("maxItems", maxItems);
        return json;
    }
}
