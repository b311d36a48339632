// Stand-in for Sable's living-entity movement extension, which Sable adds to living entities (plain host stand-in).
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import org.joml.Vector3d;

public interface LivingEntityMovementExtension {
    Vector3d sable$getInheritedVelocity();
}
