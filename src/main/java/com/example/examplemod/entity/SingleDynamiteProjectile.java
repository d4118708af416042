/*
 * Models a fast-falling dynamite stick that, on a server-side hit, hurts nearby entities, sets off
 * crate networks in range and clears soft blocks without a real explosion.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.TntCrateBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public class SingleDynamiteProjectile extends Snowball {
    public SingleDynamiteProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        setItem(new ItemStack(TorchCannon.DYNAMITE_STICK.get()));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.045D;
    }

    @Override
    protected void onHit(HitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        // Every living non-owner entity in the box inflated by 3.5 takes a flat 14 explosion
        // damage, with no distance falloff.
        for (Entity entity : level.getEntities(this, getBoundingBox().inflate(3.5D), e -> e.isAlive() && e != getOwner())) {
            entity.hurt(level.damageSources().explosion(this, getOwner()), 14.0F);
        }
        // Scans a 7x7x7 cube and keeps positions with squared distance at most 10. Example: offset
        // (3, 1, 0) is exactly 10 and kept; (3, 1, 1) is 11 and skipped.
        BlockPos.betweenClosed(blockPosition().offset(-3, -3, -3), blockPosition().offset(3, 3, 3)).forEach(pos -> {
            if (pos.distSqr(blockPosition()) > 10.0D) return;
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof TntCrateBlockEntity charge) {
                charge.detonateNetwork();
            } else {
                BlockState state = level.getBlockState(pos);
                // Only leaves, flowers and replaceable blocks are destroyed, and they drop
                // nothing.
                if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.canBeReplaced()) {
                    level.destroyBlock(pos, false);
                }
            }
        });
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(), getZ(), 25, 0.7D, 0.7D, 0.7D, 0.05D);
        discard();
    }
}
