// Stand-in for NeoForge's Dist (plain host stand-in written from the mod's callers).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
