// Stand-in for Sable's read-only bounding box (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    /** Whether the point lies in the box, faces included. */
    boolean contains(double x, double y, double z);
}
