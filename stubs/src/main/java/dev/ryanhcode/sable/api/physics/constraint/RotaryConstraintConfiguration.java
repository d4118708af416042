// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Vector3dc;

/** Holds the two anchor points together and lets the bodies turn about the given axes only. */
public record RotaryConstraintConfiguration(Vector3dc anchorA, Vector3dc anchorB, Vector3dc axisA, Vector3dc axisB) implements PhysicsConstraintConfiguration {
}
