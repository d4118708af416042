// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.physics.constraint;

import java.util.List;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

/** A constraint in the pipeline: valid until it is removed or one of its bodies is gone. */
public class PhysicsConstraintHandle {
    private final ServerSubLevel bodyA;
    private final ServerSubLevel bodyB;
    private final PhysicsConstraintConfiguration configuration;
    private final List<PhysicsConstraintHandle> owner;
    private boolean removed;

    public PhysicsConstraintHandle(ServerSubLevel bodyA, ServerSubLevel bodyB, PhysicsConstraintConfiguration configuration, List<PhysicsConstraintHandle> owner) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.configuration = configuration;
        this.owner = owner;
    }

    public boolean isValid() {
        return !removed && !bodyA.isRemoved() && (bodyB == null || !bodyB.isRemoved());
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Contacts between the joined bodies are the physics engine's; the stand-in pipeline does not collide bodies, so the switch is not kept. */
    public void setContactsEnabled(boolean enabled) {
    }

    public PhysicsConstraintConfiguration configuration() {
        return configuration;
    }

    public ServerSubLevel bodyA() {
        return bodyA;
    }

    public ServerSubLevel bodyB() {
        return bodyB;
    }
}
