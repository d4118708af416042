/*
 * Models a heavy shell that either explodes where it lands or, as a smoke marker, stops there and
 * puts up a smoke column. Three synced flags (smoke, marking, mortar) choose the behaviour and the
 * item shown, and the mortar flag also picks the gravity. On a server-side hit, a smoke shell
 * switches to marking, and tick then keeps it frozen and smoking for 900 ticks before discarding
 * it. Any other shell damages and pushes nearby entities with linear falloff, sets off a
 * block-breaking explosion and discards itself. The flags and the marker age are kept in save
 * data.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LargeCannonShellProjectile extends Snowball {
    public static final double AIR_DRAG = 0.990;
    public static final double SHELL_GRAVITY = 0.010;

    /**
     * Maps a charge level to launch speed: 1 gives 1.40, 2 gives 1.80, 3 gives 2.20, and every
     * other value, including 0, negatives and anything above 3, gives 2.70.
     */
    public static double speedForCharge(int charge) {
        return switch (charge) {
            case 1 -> 1.40;
            case 2 -> 1.80;
            case 3 -> 2.20;
            default -> 2.70;
        };
    }

    private static final EntityDataAccessor<Boolean> SMOKE = SynchedEntityData.defineId(LargeCannonShellProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MARKING = SynchedEntityData.defineId(LargeCannonShellProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MORTAR = SynchedEntityData.defineId(LargeCannonShellProjectile.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts server ticks spent marking; it is saved so the 45-second limit carries over a reload.
     */
    private int markerAge;

    public LargeCannonShellProjectile(EntityType<? extends LargeCannonShellProjectile> type, Level level) {
        super(type, level);
        setItem(new ItemStack(TorchCannon.LARGE_CANNON_SHELL.get()));
    }

    public LargeCannonShellProjectile(Level level, double x, double y, double z) {
        this(TorchCannon.LARGE_CANNON_SHELL_PROJECTILE.get(), level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SMOKE, false);
        builder.define(MARKING, false);
        builder.define(MORTAR, false);
    }

    /**
     * The item is only swapped when the flag is true; passing false leaves whatever item is
     * currently set.
     */
    public void setMortarBomb(boolean mortar) {
        entityData.set(MORTAR, mortar);
        if (mortar) setItem(new ItemStack(TorchCannon.MORTAR_ROUND.get()));
    }

    public boolean isMortarBomb() {
        return entityData.get(MORTAR);
    }

    public void setSmokeMarker(boolean smoke) {
        entityData.set(SMOKE, smoke);
        // Unlike the mortar setter, this always replaces the item, so false resets it to the plain
        // shell and would hide a mortar item set earlier.
        setItem(new ItemStack(smoke ? TorchCannon.LARGE_CANNON_SMOKE_SHELL.get() : TorchCannon.LARGE_CANNON_SHELL.get()));
    }

    public boolean isSmokeMarker() {
        return entityData.get(SMOKE);
    }

    public boolean isMarking() {
        return entityData.get(MARKING);
    }

    @Override
    protected double getDefaultGravity() {
        // Mortar rounds fall four times as fast as plain shells (0.040 against 0.010 per tick).
        return isMortarBomb() ? 0.040 : SHELL_GRAVITY;
    }

    @Override
    public void tick() {
        // MARKING is synced, so both sides freeze the marker before the base tick runs, leaving
        // the inherited movement nothing to apply.
        if (isMarking()) {
            noPhysics = true;
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
        }
        super.tick();
        // Only the server ages the marker; 20 * 45 gives 900 ticks, and the early return skips the
        // flight trail below.
        if (level() instanceof ServerLevel level && !isRemoved() && isMarking()) {
            markerAge++;
            for (int i = 0; i < 5; i++) {
                // Each puff starts at a random height between 0 and 9 blocks above the marker,
                // which builds a tall column.
                double height = level.random.nextDouble() * 9.0D;
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        getX() + level.random.nextGaussian() * 0.28D,
                        getY() + 0.2D + height,
                        getZ() + level.random.nextGaussian() * 0.28D,
                        1, 0.06D, 0.20D, 0.06D, 0.015D);
            }
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.3D, getZ(), 5, 0.35D, 0.15D, 0.35D, 0.035D);
            if (markerAge >= 20 * 45) discard();
            return;
        }
        if (level() instanceof ServerLevel level && !isRemoved()) {
            level.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 2, 0.035D, 0.035D, 0.035D, 0.005D);
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 3, 0.06D, 0.06D, 0.06D, 0.01D);
            level.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // All impact handling is server-side; on the client the hit is ignored.
        if (!(level() instanceof ServerLevel level)) return;

        if (isSmokeMarker()) {
            // The marker snaps to the exact hit point before freezing, so the smoke rises from
            // where the shell struck.
            setPos(result.getLocation());
            entityData.set(MARKING, true);
            noPhysics = true;
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            level.playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.5F, 0.65F);
            level.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(), 35, 0.6D, 0.4D, 0.6D, 0.08D);
            return;
        }

        Vec3 centre = position();
        double radius = isMortarBomb() ? 7.0D : 6.0D;
        // The inflated box is a cube, and the distance check trims it to a sphere. Example with
        // radius 6: an entity 3 blocks away gets force 0.5, so 12 + 28 * 0.5 = 26 damage, a
        // horizontal push of 1.0 and a lift of 0.275. The owner is never hit.
        for (Entity entity : level.getEntities(this, getBoundingBox().inflate(radius), e -> e.isAlive() && e != getOwner())) {
            double distance = Math.sqrt(entity.distanceToSqr(centre));
            if (distance >= radius) continue;
            double force = 1.0D - distance / radius;
            entity.hurt(level.damageSources().thrown(this, getOwner()), (float) (12.0D + 28.0D * force));
            Vec3 push = entity.position().subtract(centre).normalize().scale(2.0D * force);
            entity.push(push.x, 0.55D * force, push.z);
        }
        // TNT interaction lets the explosion break blocks; mortar rounds use power 5.25 against
        // 4.5.
        level.explode(this, getX(), getY(), getZ(), isMortarBomb() ? 5.25F : 4.5F, Level.ExplosionInteraction.TNT);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 3.0F, 0.55F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 2, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(), getZ(), 55, 1.4D, 1.0D, 1.4D, 0.08D);
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("SmokeMarker", isSmokeMarker());
        tag.putBoolean("Marking", isMarking());
        tag.putBoolean("MortarBomb", isMortarBomb());
        tag.putInt("MarkerAge", markerAge);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Smoke is restored before mortar because the smoke setter always resets the item; this
        // order lets a saved mortar round keep its mortar item.
        setSmokeMarker(tag.getBoolean("SmokeMarker"));
        setMortarBomb(tag.getBoolean("MortarBomb"));
        // MARKING has no setter, so it is written straight to the synced data.
        entityData.set(MARKING, tag.getBoolean("Marking"));
        markerAge = tag.getInt("MarkerAge");
    }
}
