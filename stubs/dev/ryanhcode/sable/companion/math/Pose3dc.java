// Stand-in for Sable's read-only pose (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

/** Maps a sub-level's plot space to the visible world: visible = position + yaw rotation of (plot - rotationPoint). */
public interface Pose3dc {
    Vector3d position();

    Vector3d rotationPoint();

    Vector3d scale();

    /** Plot space to visible world. */
    Vec3 transformPosition(Vec3 plot);

    /** Visible world to plot space. */
    Vec3 transformPositionInverse(Vec3 visible);
}
