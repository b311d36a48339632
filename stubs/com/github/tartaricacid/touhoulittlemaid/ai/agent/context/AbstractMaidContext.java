// Stand-in for the maid mod's AbstractMaidContext (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.agent.context;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** One piece of game context the agent gives the model about a maid. */
public abstract class AbstractMaidContext {
    private final String id;
    private final String description;

    public AbstractMaidContext(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public abstract String getValue(EntityMaid maid);
}
