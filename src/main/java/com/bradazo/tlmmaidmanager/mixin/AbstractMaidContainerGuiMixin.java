/*
 * Exposes the screen's static task-list-open flag through MaidGuiTaskListAccessor so other code
 * can read or set it, and every set re-runs the shadowed init() for the screen.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.bradazo.tlmmaidmanager.util.MaidGuiTaskListAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(AbstractMaidContainerGui.class)
public abstract class AbstractMaidContainerGuiMixin<T extends AbstractMaidContainer>
        implements MaidGuiTaskListAccessor {

    /**
     * Static, so one value is shared by every maid container screen rather than kept per instance.
     */
    @Shadow
    private static boolean TASK_LIST_OPEN;

    @Shadow
    protected void init() {}

    @Override
    public void tlmmaidmanager$setTaskListOpen(boolean open) {
        TASK_LIST_OPEN = open;
        init();
    }

    @Override
    public boolean tlmmaidmanager$isTaskListOpen() {
        return TASK_LIST_OPEN;
    }
}
