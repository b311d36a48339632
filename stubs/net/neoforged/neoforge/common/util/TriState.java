// Stand-in for NeoForge's TriState (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
