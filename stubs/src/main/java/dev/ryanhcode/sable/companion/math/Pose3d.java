// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Where a sub-level stands in the world: plot coordinates are turned about the rotation point (in
 * the plot), then that point is put at the position (in the world). No physics moves it here.
 */
public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Pose3d(Vector3d position, Vector3d rotationPoint) {
        this.position.set(position);
        this.rotationPoint.set(rotationPoint);
    }

    /** Where the rotation point stands in the world; with no physics here, a run moves the sub-level by moving it. */
    public Vector3d position() {
        return position;
    }

    /** A plot point to the world. */
    @Override
    public Vec3 transformPosition(Vec3 plotPoint) {
        Vector3d p = new Vector3d(plotPoint.x, plotPoint.y, plotPoint.z).sub(rotationPoint);
        orientation.transform(p).add(position);
        return new Vec3(p.x, p.y, p.z);
    }

    /** A world point to the plot. */
    @Override
    public Vec3 transformPositionInverse(Vec3 worldPoint) {
        Vector3d p = new Vector3d(worldPoint.x, worldPoint.y, worldPoint.z).sub(position);
        orientation.transformInverse(p).add(rotationPoint);
        return new Vec3(p.x, p.y, p.z);
    }

    /** A world direction to the plot's frame (turned back, not moved). */
    public Vec3 transformNormalInverse(Vec3 worldNormal) {
        Vector3d n = orientation.transformInverse(new Vector3d(worldNormal.x, worldNormal.y, worldNormal.z));
        return new Vec3(n.x, n.y, n.z);
    }
}
