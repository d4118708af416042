/*
 * A low-gravity snowball-based round that explodes once it has flown a set straight-line distance
 * from where it was spawned, or when it hits something first. The explosion uses no block
 * interaction, and the server also sends bursts of explosion, cloud and flame particles. After
 * that the entity is discarded.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AutocannonAirburstProjectile extends Snowball {
    private final Vec3 launchPoint;
    /**
     * Measured in blocks as a straight-line distance from launchPoint, not as distance travelled
     * along the arc.
     */
    private final double burstDistance;

    public AutocannonAirburstProjectile(Level level, double x, double y, double z, int burstDistance) {
        super(level, x, y, z);
        this.launchPoint = new Vec3(x, y, z);
        this.burstDistance = burstDistance;
        setItem(new ItemStack(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get()));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.006D;
    }

    @Override
    public void tick() {
        super.tick();
        // Checked after super.tick has moved the entity; with burstDistance 30, it bursts on the
        // first server tick that ends 30 or more blocks from the spawn point.
        if (!level().isClientSide && !isRemoved() && position().distanceTo(launchPoint) >= burstDistance) {
            burst();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        if (!level().isClientSide) {
            burst();
        }
    }

    private void burst() {
        // The isRemoved check stops a second explosion when a hit and the distance trigger fall in
        // the same tick.
        if (level() instanceof ServerLevel serverLevel && !isRemoved()) {
            serverLevel.explode(this, getX(), getY(), getZ(), 4.5F, Level.ExplosionInteraction.NONE);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 20, 0.8D, 0.8D, 0.8D, 0.08D);
            serverLevel.sendParticles(ParticleTypes.CLOUD, getX(), getY(), getZ(), 70, 1.6D, 1.6D, 1.6D, 0.16D);
            serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 45, 1.2D, 1.2D, 1.2D, 0.12D);
            discard();
        }
    }
}
