// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

/** A pose seen read-only: what carries plot points to the world and back (looked up by name, by reflection). */
public interface Pose3dc {
    Vec3 transformPosition(Vec3 plotPoint);

    Vec3 transformPositionInverse(Vec3 worldPoint);
}
