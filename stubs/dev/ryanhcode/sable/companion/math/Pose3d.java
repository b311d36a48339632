// Stand-in for Sable's pose (plain host stand-in: a translation plus a yaw about a rotation point, scale 1).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

/**
 * A pose: the plot point {@code pivot} is shown at {@code pos}, turned by {@code yawDegrees} about the
 * vertical axis (x' = x cos - z sin, z' = x sin + z cos).
 */
public record Pose3d(Vec3 pos, Vec3 pivot, double yawDegrees) implements Pose3dc {
    @Override
    public Vector3d position() {
        return new Vector3d(pos.x, pos.y, pos.z);
    }

    @Override
    public Vector3d rotationPoint() {
        return new Vector3d(pivot.x, pivot.y, pivot.z);
    }

    @Override
    public Vector3d scale() {
        return new Vector3d(1, 1, 1);
    }

    @Override
    public Vec3 transformPosition(Vec3 plot) {
        return rotate(plot.subtract(pivot), yawDegrees).add(pos);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 visible) {
        return rotate(visible.subtract(pos), -yawDegrees).add(pivot);
    }

    private static Vec3 rotate(Vec3 v, double degrees) {
        double r = Math.toRadians(degrees), cos = Math.cos(r), sin = Math.sin(r);
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }
}
