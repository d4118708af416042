// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.object.rope;

/** A rope in the physics world, held at its two ends. */
public interface RopeHandle {
    enum AttachmentPoint {
        START,
        END
    }
}
