// Stand-in for Minecraft's OptionsList (plain host stand-in written from the mod's callers).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

/** Rows of one or two widgets, 25 px apart; clicks and keys go to the widgets in the rows. */
public class OptionsList implements GuiEventListener, Renderable {
    private final List<Entry> children = new ArrayList<>();
    private final int left;
    private final int top;
    private AbstractWidget focused;

    public OptionsList(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /** Adds a row: the first widget in the left column, the second (may be null) in the right one. */
    public void addSmall(AbstractWidget first, AbstractWidget second) {
        int y = top + children.size() * 25;
        first.setX(left);
        first.setY(y);
        if (second != null) {
            second.setX(left + 160);
            second.setY(y);
        }
        children.add(new Entry(second == null ? List.of(first) : List.of(first, second)));
    }

    public List<Entry> children() {
        return children;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Entry entry : children) {
            for (AbstractWidget widget : entry.children()) widget.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click may rebuild the rows, so it walks a copy.
        for (Entry entry : List.copyOf(children)) {
            for (AbstractWidget widget : entry.children()) {
                if (widget.mouseClicked(mouseX, mouseY, button)) {
                    if (focused != null) focused.setFocused(false);
                    focused = widget;
                    widget.setFocused(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /** One row of the list. */
    public static class Entry {
        private final List<AbstractWidget> children;

        Entry(List<AbstractWidget> children) {
            this.children = children;
        }

        public List<AbstractWidget> children() {
            return children;
        }
    }
}
