/*
 * A short-range, gravity-free projectile whose two constructors both show the whip item. When it
 * hits a living entity other than its owner, it deals 5 damage, pulls the target toward the owner
 * and shows crit particles. It is removed on its first hit of any kind, or once it has existed for
 * more than 5 ticks.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WhipLashProjectile extends Snowball {

    public WhipLashProjectile(EntityType<? extends WhipLashProjectile> type, Level level) {
        super(type, level);
        this.setItem(new ItemStack(TorchCannon.WHIP.get()));
    }

    public WhipLashProjectile(Level level, Player owner) {
        super(TorchCannon.WHIP_LASH_PROJECTILE.get(), level);
        this.setOwner(owner);
        this.setItem(new ItemStack(TorchCannon.WHIP.get()));
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the lash on a straight line from where it was fired.
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Living at most about six ticks caps the reach at roughly six ticks' worth of launch
        // speed.
        if (this.tickCount > 5) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        if (hit instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity target
                && target != this.getOwner()) {
            Entity owner = this.getOwner();
            // The hit is credited as a player attack when the owner is a player, and as a thrown
            // hit otherwise.
            target.hurt(owner instanceof Player player
                            ? serverLevel.damageSources().playerAttack(player)
                            : serverLevel.damageSources().thrown(this, owner),
                    5.0F);

            if (owner != null) {
                Vec3 toOwner = owner.position().subtract(target.position());
                // Horizontal distance is floored at 0.001 to avoid dividing by zero when the owner
                // is straight above or below; e.g. toOwner (3, y, 4) gives 5, so the push is
                // (0.33, 0.18, 0.44).
                double horizontal = Math.max(0.001D, Math.sqrt(toOwner.x * toOwner.x + toOwner.z * toOwner.z));
                target.push(toOwner.x / horizontal * 0.55D, 0.18D, toOwner.z / horizontal * 0.55D);
            }

            serverLevel.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.55D), target.getZ(),
                    8, 0.25D, 0.35D, 0.25D, 0.12D);
        }

        // Block hits and hits on the owner also end the lash, without dealing damage.
        this.discard();
    }
}
