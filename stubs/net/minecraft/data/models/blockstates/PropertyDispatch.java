// Stand-in for Minecraft's PropertyDispatch (plain host stand-in written from the mod's callers).
package net.minecraft.data.models.blockstates;

/** Only its four-argument function type is used (by the config screen factory). */
public abstract class PropertyDispatch {
    @FunctionalInterface
    public interface QuadFunction<P1, P2, P3, P4, R> {
        R apply(P1 p1, P2 p2, P3 p3, P4 p4);
    }
}
