// Stand-in for the maid mod's BoolParameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

/** A boolean. */
public class BoolParameter extends Parameter {
    public static BoolParameter create() {
        return new BoolParameter();
    }

    public BoolParameter setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    protected String type() {
        return "boolean";
    }
}
