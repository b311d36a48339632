// Stand-in for the maid mod's schema Parameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

import com.google.gson.JsonObject;

/** One node of a tool's JSON schema. */
public abstract class Parameter {
    protected String description;

    protected abstract String type();

    /** The node as a JSON schema object: its type, description and the subclass's own keys. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        if (description != null) json.addProperty("description", description);
        return json;
    }
}
