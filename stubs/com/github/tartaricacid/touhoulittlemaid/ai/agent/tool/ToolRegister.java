// Stand-in for the maid mod's ToolRegister (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.agent.tool;

import com.github.tartaricacid.touhoulittlemaid.ai.manager.entity.LLMCallback;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.ObjectParameter;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The agent's tools by id. call() does what the agent does after a model's tool call. */
public class ToolRegister {
    private static final Map<String, ITool<?>> TOOLS = new LinkedHashMap<>();
    private static final AtomicInteger CALLS = new AtomicInteger();

    public void register(ITool<?> tool) {
        TOOLS.put(tool.id(), tool);
    }

    public static Map<String, ITool<?>> getTools() {
        return Collections.unmodifiableMap(TOOLS);
    }

    /** How the agent describes a tool to the model for this maid: name, summary and the parameter schema. */
    public static JsonObject describe(ITool<?> tool, EntityMaid maid) {
        JsonObject json = new JsonObject();
        json.addProperty("name", tool.id());
        json.addProperty("description", tool.summary(maid));
        json.add("parameters", tool.parameters(ObjectParameter.create(), maid).toJson());
        return json;
    }

    /** Decodes the JSON arguments with the tool's codec and calls it; bad arguments are answered without calling. */
    public static LLMCallback call(String toolId, String jsonArguments, EntityMaid maid) {
        LLMCallback callback = new LLMCallback(maid);
        String callId = "call_" + CALLS.incrementAndGet();
        ITool<?> tool = TOOLS.get(toolId);
        if (tool == null) return callback.addToolResult("Unknown tool: " + toolId, callId);
        return invoke(tool, JsonParser.parseString(jsonArguments), callId, callback);
    }

    private static <T> LLMCallback invoke(ITool<T> tool, JsonElement arguments, String callId, LLMCallback callback) {
        DataResult<T> decoded = tool.codec().parse(JsonOps.INSTANCE, arguments);
        if (decoded.error().isPresent()) return callback.addToolResult("Invalid arguments: " + decoded.error().get(), callId);
        return tool.onCall(callId, decoded.getOrThrow(), callback);
    }
}
