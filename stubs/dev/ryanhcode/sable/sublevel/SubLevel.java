// Stand-in for Sable's SubLevel (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * A group of blocks stored in its plot cell of the level (x from {@link #PLOT_GRID_X} on, cells of
 * {@link #PLOT_CELL} blocks in x and z, any y) and shown in the world through its pose. Its blocks
 * span the box {@code plotMin..plotMax} (inclusive).
 */
public abstract class SubLevel implements SubLevelAccess {
    public static final int PLOT_GRID_X = 10_000_000;
    public static final int PLOT_CELL = 1024;

    private final UUID id;
    protected final BlockPos plotMin, plotMax;
    protected Pose3d pose;

    protected SubLevel(UUID id, BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        this.id = id;
        this.plotMin = plotMin;
        this.plotMax = plotMax;
        this.pose = pose;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Pose3dc logicalPose() {
        return pose;
    }

    /** Moves the sub-level: the new pose applies from now on. */
    public void setPose(Pose3d pose) {
        this.pose = pose;
    }

    /** The visible-world box around the pose-transformed block box. */
    public BoundingBox3dc boundingBox() {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            Vec3 c = pose.transformPosition(new Vec3((i & 1) == 0 ? plotMin.getX() : plotMax.getX() + 1,
                    (i & 2) == 0 ? plotMin.getY() : plotMax.getY() + 1, (i & 4) == 0 ? plotMin.getZ() : plotMax.getZ() + 1));
            double[] v = {c.x, c.y, c.z};
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], v[a]);
                max[a] = Math.max(max[a], v[a]);
            }
        }
        return (x, y, z) -> x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
    }

    /** Whether a point lies in this sub-level's plot cell. */
    public boolean plotContains(Vec3 p) {
        return p.x >= PLOT_GRID_X && cell(p.x - PLOT_GRID_X) == cell(plotMin.getX() - PLOT_GRID_X)
                && cell(p.z) == cell(plotMin.getZ());
    }

    /** The cell index of a coordinate along x (counted from the grid start) or z. */
    public static int cell(double c) {
        return Math.floorDiv((int) Math.floor(c), PLOT_CELL);
    }
}
