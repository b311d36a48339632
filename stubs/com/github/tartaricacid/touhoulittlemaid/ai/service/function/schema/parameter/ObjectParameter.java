// Stand-in for the maid mod's ObjectParameter (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An object with named properties, some of them required. */
public class ObjectParameter extends Parameter {
    private final Map<String, Parameter> properties = new LinkedHashMap<>();
    private final List<String> required = new ArrayList<>();

    public static ObjectParameter create() {
        return new ObjectParameter();
    }

    public ObjectParameter setDescription(String description) {
        this.description = description;
        return this;
    }

    public ObjectParameter addProperties(String name, Parameter parameter, boolean isRequired) {
        properties.put(name, parameter);
        if (isRequired) required.add(name);
        return this;
    }

    @Override
    protected String type() {
        return "object";
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        JsonObject props = new JsonObject();
        properties.forEach((name, p) -> props.add(name, p.toJson()));
        json.add("properties", props);
        JsonArray req = new JsonArray();
        required.forEach(req::add);
        json.add("required", req);
        return json;
    }
}
