// Stand-in for the maid mod's ServerCustomPackLoader (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.info;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.entity.info.models.ServerMaidModels;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** The server's model packs: the default pack with its one model. */
public final class ServerCustomPackLoader {
    public static final ServerMaidModels SERVER_MAID_MODELS = new ServerMaidModels();

    static {
        SERVER_MAID_MODELS.add(new MaidModelInfo(EntityMaid.DEFAULT_MODEL_ID, "Hakurei Reimu"));
    }

    private ServerCustomPackLoader() {
    }
}
