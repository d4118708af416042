/*
 * Flies with no gravity, so it travels straight. On the server its first hit deals 3 damage to a
 * struck entity, credited to the shooter, and removes the bullet; a block hit only removes it.
 */
package com.example.examplemod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A gatling bullet: light and fast, a little damage to what it hits, gone on impact. */
public final class GatlingBulletProjectile extends Snowball {
    public GatlingBulletProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // Client copies and an already removed bullet do nothing, so each bullet hits at most
        // once.
        if (!(level() instanceof ServerLevel serverLevel) || isRemoved()) return;
        if (hitResult instanceof EntityHitResult entityHit) {
            entityHit.getEntity().hurt(serverLevel.damageSources().thrown(this, getOwner()), 3.0F);
        }
        discard();
    }
}
