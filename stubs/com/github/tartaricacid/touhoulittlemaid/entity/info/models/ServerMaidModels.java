// Stand-in for the maid mod's ServerMaidModels (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.info.models;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The maid models the server knows, by model id. */
public class ServerMaidModels {
    private final Map<String, MaidModelInfo> models = new LinkedHashMap<>();

    public void add(MaidModelInfo info) {
        models.put(info.getModelId(), info);
    }

    public Optional<MaidModelInfo> getInfo(String modelId) {
        return Optional.ofNullable(models.get(modelId));
    }
}
