// Stand-in for Sable's companion API (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Queries over the loaded sub-levels of a server level; client levels have none. */
public interface SableCompanion {
    SableCompanion INSTANCE = new SableCompanion() {
    };

    /**
     * Runs {@code action} on the plain world position first when {@code includeWorld} (with a null
     * sub-level), then on every loaded sub-level but {@code ignored} whose visible bounds hold
     * {@code origin}, with the origin taken into its plot space. The first non-null result wins.
     */
    default <T> T runIncludingSubLevels(Level level, Vec3 origin, boolean includeWorld, SubLevelAccess ignored,
                                        BiFunction<SubLevelAccess, BlockPos, T> action) {
        if (includeWorld) {
            T result = action.apply(null, BlockPos.containing(origin));
            if (result != null) return result;
        }
        if (!(level instanceof ServerLevel server)) return null;
        for (SubLevel s : ServerSubLevelContainer.getContainer(server).getAllSubLevels()) {
            if (s == ignored || !s.boundingBox().contains(origin.x, origin.y, origin.z)) continue;
            T result = action.apply(s, BlockPos.containing(s.logicalPose().transformPositionInverse(origin)));
            if (result != null) return result;
        }
        return null;
    }

    /** The loaded sub-level whose plot region holds the point, else one whose visible bounds hold it, else null. */
    default SubLevelAccess getContaining(Level level, Vec3 pos) {
        if (!(level instanceof ServerLevel server)) return null;
        Iterable<SubLevel> all = ServerSubLevelContainer.getContainer(server).getAllSubLevels();
        for (SubLevel s : all) if (s.plotContains(pos)) return s;
        for (SubLevel s : all) if (s.boundingBox().contains(pos.x, pos.y, pos.z)) return s;
        return null;
    }

    /** The plot grid is every x from {@link SubLevel#PLOT_GRID_X} on. */
    default boolean isInPlotGrid(Level level, Vec3 pos) {
        return pos.x >= SubLevel.PLOT_GRID_X;
    }
}
