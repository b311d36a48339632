// Stand-in for the maid mod's MaidContainerGuiEvent (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.event.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.components.AbstractButton;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus each time a maid GUI builds its widgets, so other mods can add buttons; the
 * GUI adds every button collected here (one per id, later ones replace earlier ones).
 */
public class MaidContainerGuiEvent extends Event {
    private final AbstractMaidContainerGui<?> gui;
    private final int leftPos;
    private final int topPos;
    private final Map<String, AbstractButton> buttons = new LinkedHashMap<>();

    public MaidContainerGuiEvent(AbstractMaidContainerGui<?> gui, int leftPos, int topPos) {
        this.gui = gui;
        this.leftPos = leftPos;
        this.topPos = topPos;
    }

    public AbstractMaidContainerGui<?> getGui() {
        return gui;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public int getTopPos() {
        return topPos;
    }

    public void addButton(String id, AbstractButton button) {
        buttons.put(id, button);
    }

    public Map<String, AbstractButton> getButtons() {
        return buttons;
    }
}
