// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * A level's physics bodies as the pipeline sees them: each body's linear and angular velocity, the
 * bodies woken up, and the constraints joining them, each keeping its configuration. No step of
 * physics is simulated: velocities are kept as they are set.
 */
public class PhysicsPipeline {
    private final Map<ServerSubLevel, Vector3d> linear = new HashMap<>();
    private final Map<ServerSubLevel, Vector3d> angular = new HashMap<>();
    private final Set<ServerSubLevel> awake = new HashSet<>();
    private final List<PhysicsConstraintHandle> constraints = new ArrayList<>();

    /** Joins body a to body b (or to the world, when b is null) as the configuration says. */
    public PhysicsConstraintHandle addConstraint(ServerSubLevel a, ServerSubLevel b, PhysicsConstraintConfiguration configuration) {
        if (a == null || a.isRemoved() || b != null && b.isRemoved()) return null;
        PhysicsConstraintHandle handle = new PhysicsConstraintHandle(a, b, configuration, constraints);
        constraints.add(handle);
        return handle;
    }

    public List<PhysicsConstraintHandle> getConstraints() {
        return List.copyOf(constraints);
    }

    public Vector3d getLinearVelocity(ServerSubLevel body, Vector3d dest) {
        return dest.set(linear.getOrDefault(body, new Vector3d()));
    }

    public Vector3d getAngularVelocity(ServerSubLevel body, Vector3d dest) {
        return dest.set(angular.getOrDefault(body, new Vector3d()));
    }

    public void addLinearAndAngularVelocity(ServerSubLevel body, Vector3dc linearDelta, Vector3dc angularDelta) {
        linear.computeIfAbsent(body, b -> new Vector3d()).add(linearDelta);
        angular.computeIfAbsent(body, b -> new Vector3d()).add(angularDelta);
    }

    public void wakeUp(ServerSubLevel body) {
        awake.add(body);
    }

    public boolean isAwake(ServerSubLevel body) {
        return awake.contains(body);
    }
}
