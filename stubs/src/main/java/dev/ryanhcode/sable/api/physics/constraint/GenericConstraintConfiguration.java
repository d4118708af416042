// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.constraint;

import java.util.EnumSet;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** Locks the given axes of the two frames (anchor and orientation on each body) together; the others stay free. */
public record GenericConstraintConfiguration(Vector3dc anchorA, Vector3dc anchorB, Quaterniondc frameA, Quaterniondc frameB,
                                             EnumSet<ConstraintJointAxis> lockedAxes) implements PhysicsConstraintConfiguration {
}
