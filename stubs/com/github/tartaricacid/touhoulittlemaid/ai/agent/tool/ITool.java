// Stand-in for the maid mod's ITool (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.agent.tool;

import com.github.tartaricacid.touhoulittlemaid.ai.manager.entity.LLMCallback;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.ObjectParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.Parameter;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.serialization.Codec;
import java.util.List;

/** A tool the maid's agent can call: described to the model by summary and parameters, its arguments decoded by codec. */
public interface ITool<T> {
    String id();

    String summary(EntityMaid maid);

    Parameter parameters(ObjectParameter root, EntityMaid maid);

    Codec<T> codec();

    LLMCallback onCall(String toolCallId, T result, LLMCallback callback);

    /** The answer for a call whose parameter was wrong: which one, what it should be, and why. */
    static String invalidParam(String parameter, List<String> expected, String reason) {
        return "Invalid parameter '%s': %s. Expected: %s".formatted(parameter, reason, String.join("; ", expected));
    }
}
