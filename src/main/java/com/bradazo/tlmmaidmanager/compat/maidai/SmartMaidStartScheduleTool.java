/*
 * Parameterless AI tool that switches a maid into precise schedule mode. parameters returns root
 * unchanged and the codec decodes any arguments to the same placeholder object, so the agent sends
 * no fields. onCall does nothing on the client, reports back if the mode is already on, and
 * otherwise turns it on. It leaves the schedule slots untouched; the schedule tool writes those.
 */
package com.bradazo.tlmmaidmanager.compat.maidai;

import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ITool;
import com.github.tartaricacid.touhoulittlemaid.ai.manager.entity.LLMCallback;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.ObjectParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.Parameter;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.mojang.serialization.Codec;

import net.minecraft.server.level.ServerLevel;

public class SmartMaidStartScheduleTool implements ITool<Object> {
    public static final String TOOL_ID = "smart_maid_start_schedule";

    /**
     * Returned by summary as the text the agent reads to decide when to call the tool.
     */
    private static final String TOOL_DESC = """
            Use this when the OWNER CONFIRMS to start the arranged day schedule
            (e.g. owner replies "start", "begin", "执行", "开始", "开工"). Switches the maid into precise
            schedule mode so the pre-arranged tasks are executed. Call it right after the owner confirms,
            before replying.
            """.trim();

    /**
     * Codec.unit ignores the incoming arguments and always yields this one Object.
     */
    private static final Codec<Object> CODEC = Codec.unit(new Object());

    @Override public String id() { return TOOL_ID; }
    @Override public String summary(EntityMaid maid) { return TOOL_DESC; }

    @Override
    public Parameter parameters(ObjectParameter root, EntityMaid maid) {
        return root;
    }

    @Override public Codec<Object> codec() { return CODEC; }

    @Override
    public LLMCallback onCall(String toolCallId, Object result, LLMCallback callback) {
        EntityMaid maid = callback.getMaid();
        if (!(maid.level() instanceof ServerLevel level)) {
            return callback.addToolResult("Cannot start on client side.", toolCallId);
        }
        // Returns early so setMode is called only when the mode actually changes from off to on.
        if (PreciseScheduleData.isPreciseMode(maid)) {
            return callback.addToolResult("Precise schedule mode is already on.", toolCallId);
        }
        // The server level is passed along with the new mode, which the client branch above could
        // not supply.
        PreciseScheduleData.setMode(maid, true, level);
        return callback.addToolResult(
                "Precise schedule mode started. The arranged tasks will now be executed automatically.", toolCallId);
    }
}
