// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A projectile in free flight: each tick it traces its path for the first block or entity in the
 * way, moves on by its velocity, then loses a little speed to drag and falls by its gravity.
 */
public abstract class ThrowableProjectile extends Projectile {
    /**
     * The game slows a projectile by 0.8 in water, but here this air drag always applies.
     */
    private static final double DRAG = 0.99;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    /** Blocks per tick per tick that the projectile falls by. */
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        EntityHitResult entityHit = findEntityOnPath(from, hit.getType() == HitResult.Type.MISS ? to : hit.getLocation());
        if (entityHit != null) hit = entityHit;
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        // The move is read after the hit, as the game reads it: a projectile that stuck where it
        // hit (placed there, its motion stopped) stays put.
        motion = getDeltaMovement();
        to = position().add(motion);
        setPos(to.x, to.y, to.z);
        Vec3 slowed = motion.scale(DRAG);
        setDeltaMovement(isNoGravity() ? slowed : slowed.add(0, -getDefaultGravity(), 0));
    }

    /** The nearest entity whose box, grown by 0.3, the path crosses. */
    private EntityHitResult findEntityOnPath(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1, 1, 1);
        EntityHitResult nearest = null;
        for (Entity target : level().getEntities(this, sweep, this::canHitEntity)) {
            Vec3 point = target.getBoundingBox().inflate(0.3, 0.3, 0.3).clip(from, to).orElse(null);
            if (point != null && (nearest == null || point.distanceTo(from) < nearest.getLocation().distanceTo(from))) {
                nearest = new EntityHitResult(target, point);
            }
        }
        return nearest;
    }
}
