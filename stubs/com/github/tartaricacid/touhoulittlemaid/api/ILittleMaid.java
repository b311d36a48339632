// Stand-in for the maid mod's ILittleMaid (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.GameContextRegister;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ToolRegister;

/** An extension of the maid mod, found by its @LittleMaidExtension annotation. */
public interface ILittleMaid {
    default void registerAITool(ToolRegister register) {
    }

    default void registerAIMaidContext(GameContextRegister register) {
    }
}
