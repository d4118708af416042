/*
 * On impact on the server, the grenade hurts and pushes entities within 4 blocks with linear
 * falloff, breaks leaves and piston-destroyable blocks within a radius of 3 and drops their items,
 * then plays an explosion sound and particles and removes itself. No vanilla explosion is created,
 * so other terrain is left intact.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TurretGrenadeProjectile extends Snowball {
    public TurretGrenadeProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        this.setItem(new ItemStack(TorchCannon.GRENADE_ROUND_VISUAL.get()));
    }

    @Override
    protected double getDefaultGravity() { return 0.035D; }

    @Override
    protected void onHit(HitResult result) {
        if (this.level().isClientSide || !(this.level() instanceof ServerLevel serverLevel)) return;

        double radius = 4.0D;
        Vec3 center = this.position();
        // The query box is a cube around the projectile that excludes dead entities and the owner;
        // the distance check below trims its corners to a sphere.
        for (Entity entity : serverLevel.getEntities(this, this.getBoundingBox().inflate(radius), candidate -> candidate.isAlive() && candidate != this.getOwner())) {
            double distance = Math.sqrt(entity.distanceToSqr(center));
            if (distance >= radius) continue;
            // Linear falloff: at distance 1, force is 0.75, damage is 4 + 7.5 = 11.5, horizontal
            // push is 0.9375 and lift is 0.2625.
            double force = 1.0D - distance / radius;
            entity.hurt(serverLevel.damageSources().thrown(this, this.getOwner()), (float)(4.0D + 10.0D * force));
            Vec3 push = entity.position().subtract(center).normalize().scale(1.25D * force);
            entity.push(push.x, 0.35D * force, push.z);
        }

        BlockPos origin = this.blockPosition();
        int range = 3;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-range, -range, -range), origin.offset(range, range, range))) {
            // Keeps a sphere of blocks: an offset of (2,2,1) has distSqr 9 and is kept, while
            // (2,2,2) has 12 and is skipped.
            if (pos.distSqr(origin) > range * range) continue;
            BlockState state = serverLevel.getBlockState(pos);
            if (state.is(BlockTags.LEAVES) || state.getPistonPushReaction() == PushReaction.DESTROY) {
                // Passing true drops the block's items, and the owner is credited as the breaker.
                serverLevel.destroyBlock(pos, true, this.getOwner());
            }
        }

        serverLevel.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.5F, 1.05F);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY(), this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(), this.getZ(), 24, 0.8D, 0.8D, 0.8D, 0.05D);
        this.discard();
    }
}
