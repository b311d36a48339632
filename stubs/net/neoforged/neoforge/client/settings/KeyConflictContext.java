// Stand-in for NeoForge's KeyConflictContext (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    /** Always active. */
    UNIVERSAL {
        @Override
        public boolean isActive() { return true; }
    },
    /** Active while a screen is open. */
    GUI {
        @Override
        public boolean isActive() { return Minecraft.getInstance().screen != null; }
    },
    /** Active while no screen is open. */
    IN_GAME {
        @Override
        public boolean isActive() { return !GUI.isActive(); }
    }
}
