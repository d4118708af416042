// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.constraint;

/** How a constraint holds its two bodies together. */
public interface PhysicsConstraintConfiguration {
}
