/*
 * Models a glowing flare that climbs briefly, then hangs almost still for 600 ticks and lights the
 * area with level-15 light blocks. It starts lingering after 50 ticks of life or on its first hit,
 * whichever comes first. While lingering it has no gravity and drifts down 0.0025 per tick. Every
 * 10 lingering ticks the server places lights at the flare and on the ground across a 5-by-5 grid,
 * but only after the flare has moved to a new block. Every light it places is tracked in a set,
 * saved as packed longs, and removed when the entity is destroyed.
 */
package com.example.examplemod.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;

public class SignalFlareProjectile extends Snowball {
    private static final int ASCENT_TICKS = 50;
    private static final int LINGER_TICKS = 600;
    /**
     * Holds only positions this flare filled itself; cleanup removes just those that are still
     * light blocks.
     */
    private final Set<BlockPos> placedLights = new HashSet<>();
    /**
     * This is not saved, so after a reload it is null and the first refresh always rebuilds the
     * lights.
     */
    private BlockPos lastLightCentre;
    private boolean lingering;
    private int lingerAge;

    public SignalFlareProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        setItem(new ItemStack(Items.FIRE_CHARGE));
        setGlowingTag(true);
    }

    @Override
    protected double getDefaultGravity() {
        return lingering ? 0.0D : 0.006D;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;

        if (!lingering && tickCount >= ASCENT_TICKS) beginLingering();

        if (!lingering) {
            emitTrail();
            return;
        }

        // The slow downward drift is forced every lingering tick, replacing whatever motion the
        // base tick left.
        setDeltaMovement(0.0D, -0.0025D, 0.0D);
        lingerAge++;
        emitFlareGlow();
        // Refreshes on lingering ticks 1, 11, 21 and so on, so lights appear on the first
        // lingering tick.
        if (!level().isClientSide && level() instanceof ServerLevel serverLevel && lingerAge % 10 == 1) {
            refreshAreaLights(serverLevel);
        }
        if (lingerAge >= LINGER_TICKS) {
            // discard() goes through remove(), which clears the lights, as it does for a flare
            // destroyed early.
            discard();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only destroying removals clear the lights. Unloading keeps them, and they stay tracked
        // in the saved set.
        if (reason.shouldDestroy()) cleanupLights();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Lingering", lingering);
        tag.putInt("LingerAge", lingerAge);
        tag.putLongArray("PlacedLights", placedLights.stream().mapToLong(BlockPos::asLong).toArray());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        lingering = tag.getBoolean("Lingering");
        lingerAge = tag.getInt("LingerAge");
        placedLights.clear();
        for (long packed : tag.getLongArray("PlacedLights")) placedLights.add(BlockPos.of(packed));
    }

    @Override
    protected void onHit(HitResult result) {
        // The base hit handler is not called, so the flare survives the impact and simply starts
        // lingering.
        if (!lingering) beginLingering();
    }

    private void beginLingering() {
        // The guard makes this safe to call from both the age check and a hit without replaying
        // the sound.
        if (lingering) return;
        lingering = true;
        setNoGravity(true);
        setDeltaMovement(0.0D, 0.0D, 0.0D);
        if (!level().isClientSide) {
            level().playSound(null, blockPosition(), SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.BLOCKS, 1.2F, 0.8F);
        }
    }

    private void emitTrail() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 3, 0.04D, 0.04D, 0.04D, 0.01D);
        serverLevel.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 1, 0.02D, 0.02D, 0.02D, 0.005D);
    }

    private void emitFlareGlow() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Glow particles are sent on even ticks and a flash every 20 ticks.
        if ((tickCount % 2) == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 4, 0.22D, 0.16D, 0.22D, 0.012D);
            serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 5, 0.16D, 0.12D, 0.16D, 0.008D);
        }
        if ((tickCount % 20) == 0) {
            serverLevel.sendParticles(ParticleTypes.FLASH, getX(), getY(), getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void refreshAreaLights(ServerLevel level) {
        BlockPos centre = blockPosition();
        // Skips rebuilding while the flare is in the same block. If every placement failed, the
        // set is empty and the next refresh tries again.
        if (centre.equals(lastLightCentre) && !placedLights.isEmpty()) return;

        // Old lights are removed before new ones are placed, so a drifting flare never leaves a
        // trail of lights behind.
        cleanupLights();
        lastLightCentre = centre.immutable();

        BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
        placeLight(level, centre, light);

        // Light the ground in a grid around the flare, where its chunk is loaded
        for (int x = -16; x <= 16; x += 8) {
            for (int z = -16; z <= 16; z += 8) {
                if (!level.hasChunkAt(centre.offset(x, 0, z))) continue;
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centre.getX() + x, centre.getZ() + z);
                BlockPos groundLight = new BlockPos(centre.getX() + x, surfaceY, centre.getZ() + z);
                placeLight(level, groundLight, light);
            }
        }
    }

    private void placeLight(ServerLevel level, BlockPos target, BlockState light) {
        // Only air is replaced, so no block is overwritten; a position that is not air is neither
        // lit nor tracked.
        if (!level.getBlockState(target).isAir()) return;
        level.setBlock(target, light, Block.UPDATE_ALL);
        placedLights.add(target.immutable());
    }

    private void cleanupLights() {
        if (!(level() instanceof ServerLevel serverLevel)) return;

        for (BlockPos pos : placedLights) {
            // A tracked position is only cleared if it still holds a light block, so anything
            // placed there since is left alone.
            if (serverLevel.getBlockState(pos).is(Blocks.LIGHT)) {
                serverLevel.removeBlock(pos, false);
            }
        }
        placedLights.clear();
    }
}
