// Stand-in for Minecraft's KeyMapping (plain host stand-in written from the mod's callers).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A named key binding; the host sets it down/up as keys are pressed and released. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private boolean down;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Held, and only while its conflict context is active (IN_GAME keys read as up behind a screen). */
    public boolean isDown() {
        return down && conflictContext.isActive();
    }

    public InputConstants.Key getKey() { return key; }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) if (m.key == key) m.down = down;
    }

    /** Re-reads every mapping from the keys held now (the game does this when a screen closes). */
    public static void setAll() {
        for (KeyMapping m : ALL) {
            m.down = m.key.getType() == InputConstants.Type.KEYSYM && InputConstants.isKeyDown(m.key.getValue());
        }
    }

}
