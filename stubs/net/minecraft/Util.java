// Stand-in for Minecraft's Util (plain host stand-in written from the mod's callers).
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {}

    public static long getNanos() { return System.nanoTime(); }

    public static long getMillis() { return getNanos() / 1_000_000L; }
}
