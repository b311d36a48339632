// Stand-in for the maid mod's LLMCallback (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.manager.entity;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.ArrayList;
import java.util.List;

/** One agent turn for a maid: the results its tool calls answered, in order. */
public class LLMCallback {
    private final EntityMaid maid;
    private final List<ToolResult> toolResults = new ArrayList<>();

    public LLMCallback(EntityMaid maid) {
        this.maid = maid;
    }

    public EntityMaid getMaid() {
        return maid;
    }

    public LLMCallback addToolResult(String result, String toolCallId) {
        toolResults.add(new ToolResult(toolCallId, result));
        return this;
    }

    public List<ToolResult> getToolResults() {
        return toolResults;
    }

    public record ToolResult(String toolCallId, String result) {
    }
}
