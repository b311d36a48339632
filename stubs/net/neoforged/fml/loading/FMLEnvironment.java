// Stand-in for FML's FMLEnvironment (plain host stand-in written from the mod's callers).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host runs the single-player client: client and integrated server in one JVM. */
    public static Dist dist = Dist.CLIENT;
}
