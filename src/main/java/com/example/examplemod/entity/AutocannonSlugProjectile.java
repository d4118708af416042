package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** The autocannon's plain slug round: a heavy solid shot that hurts what it strikes and is spent. */
public final class AutocannonSlugProjectile extends Snowball {
    public AutocannonSlugProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        // The round item is what the projectile is drawn as.
        setItem(new ItemStack(TorchCannon.AUTOCANNON_ROUND.get()));
    }

    @Override
    protected double getDefaultGravity() {
        // Flat like the airburst round it is fired beside.
        return 0.006D;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // Hits are handled only on the server. The isRemoved check stops a slug already spent from
        // hurting or bursting a second time.
        if (!(level() instanceof ServerLevel serverLevel) || isRemoved()) return;
        if (hitResult instanceof EntityHitResult entityHit) {
            // 12 damage, using a thrown source that credits the shooter.
            entityHit.getEntity().hurt(serverLevel.damageSources().thrown(this, getOwner()), 12.0F);
        }
        // The crit burst shows on every hit, whether it strikes a block or an entity.
        serverLevel.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 12, 0.2D, 0.2D, 0.2D, 0.1D);
        discard();
    }
}
