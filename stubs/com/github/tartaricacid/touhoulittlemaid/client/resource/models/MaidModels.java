// Stand-in for the maid mod's client MaidModels (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.resource.models;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.entity.info.ServerCustomPackLoader;
import java.util.Optional;

/** The maid models the client knows: the same ones the server loaded (one pack for client and server here). */
public class MaidModels {
    public Optional<MaidModelInfo> getInfo(String modelId) {
        return ServerCustomPackLoader.SERVER_MAID_MODELS.getInfo(modelId);
    }
}
