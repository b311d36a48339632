// Stand-in for JOML's Vector3d (plain host stand-in written from the mod's callers).
package org.joml;

public class Vector3d {
    public double x, y, z;

    public Vector3d() {}

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3d zero() {
        x = y = z = 0;
        return this;
    }
}
