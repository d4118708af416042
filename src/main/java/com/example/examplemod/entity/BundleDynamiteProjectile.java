/*
 * A snowball-based dynamite bundle that, on the server, makes a TNT-style explosion of power 2.25
 * wherever it hits anything, sends large smoke particles and then removes itself. It falls under
 * heavier gravity than the airburst round.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class BundleDynamiteProjectile extends Snowball {
    public BundleDynamiteProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        setItem(new ItemStack(TorchCannon.DYNAMITE_BUNDLE_ITEM.get()));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05D;
    }

    @Override
    protected void onHit(HitResult result) {
        if (level() instanceof ServerLevel serverLevel) {
            // TNT interaction lets this explosion break blocks, unlike the airburst round, which
            // uses NONE.
            serverLevel.explode(this, getX(), getY(), getZ(), 2.25F, Level.ExplosionInteraction.TNT);
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(), getZ(), 35, 0.9D, 0.7D, 0.9D, 0.06D);
            // On the client nothing happens here, and the server-side discard removes the entity
            // everywhere.
            discard();
        }
    }
}
