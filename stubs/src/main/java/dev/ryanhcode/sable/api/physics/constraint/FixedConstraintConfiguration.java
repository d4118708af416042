// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** Holds the two anchor points together with the second body turned by the given orientation. */
public record FixedConstraintConfiguration(Vector3dc anchorA, Vector3dc anchorB, Quaterniondc orientation) implements PhysicsConstraintConfiguration {
}
