// Stand-in for the maid mod's client CustomPackLoader (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.resource;

import com.github.tartaricacid.touhoulittlemaid.client.resource.models.MaidModels;

/** The client's model packs. */
public class CustomPackLoader {
    public static final MaidModels MAID_MODELS = new MaidModels();
}
