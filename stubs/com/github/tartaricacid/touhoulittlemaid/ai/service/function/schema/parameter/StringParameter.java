// Stand-in for the maid mod's StringParameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

/** A string. */
public class StringParameter extends Parameter {
    public static StringParameter create() {
        return new StringParameter();
    }

    public StringParameter setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    protected String type() {
        return "string";
    }
}
