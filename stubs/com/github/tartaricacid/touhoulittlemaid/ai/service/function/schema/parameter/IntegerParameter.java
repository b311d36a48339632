// Stand-in for the maid mod's IntegerParameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

import com.google.gson.JsonObject;

/** An integer, with optional bounds. */
public class IntegerParameter extends Parameter {
    private Integer minimum;
    private Integer maximum;

    public static IntegerParameter create() {
        return new IntegerParameter();
    }

    public IntegerParameter setDescription(String description) {
        this.description = description;
        return this;
    }

    public IntegerParameter setMinimum(int minimum) {
        this.minimum = minimum;
        return this;
    }

    public IntegerParameter setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    @Override
    protected String type() {
        return "integer";
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        if (minimum != null) json.addProperty("minimum", minimum);
        if (maximum != null) json.addProperty("maximum", maximum);
        return json;
    }
}
