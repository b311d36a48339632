// Stand-in for the maid mod's MaidTaskEnableEvent (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before a maid switches to a (non-idle) task; cancelling it refuses the switch. */
public class MaidTaskEnableEvent extends Event implements ICancellableEvent {
    private final IMaidTask task;
    private final EntityMaid maid;

    public MaidTaskEnableEvent(IMaidTask task, EntityMaid maid) {
        this.task = task;
        this.maid = maid;
    }

    public IMaidTask getTask() {
        return task;
    }

    public EntityMaid getMaid() {
        return maid;
    }
}
