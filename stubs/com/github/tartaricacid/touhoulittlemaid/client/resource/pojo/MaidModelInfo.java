// Stand-in for the maid mod's MaidModelInfo (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.resource.pojo;

/** A maid model from a model pack: its id and its (possibly translatable) name. */
public class MaidModelInfo {
    private final String modelId;
    private final String name;

    public MaidModelInfo(String modelId, String name) {
        this.modelId = modelId;
        this.name = name;
    }

    public String getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }
}
