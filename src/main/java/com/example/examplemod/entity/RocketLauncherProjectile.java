/*
 * Models a rocket that sticks where it hits and bursts once a 100-tick fuse, counted from spawn,
 * runs out. On a hit it turns to face its direction of travel, pushes itself 0.58 blocks past the
 * impact point and freezes. The server publishes the embedded flag and stuck yaw and pitch as
 * synced data, so clients hold the same pose. An entity hit also records the target's UUID and
 * offset, and tick carries the rocket along with that target. Each server tick advances the fuse,
 * emits particles by state and calls burst when due; burst damages and pushes entities within 5
 * blocks and does not break blocks.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RocketLauncherProjectile extends Snowball {
    /**
     * The fuse counts every server tick since spawn, in flight and while stuck, so a rocket that
     * never hits anything bursts in mid-air.
     */
    private static final int FUSE_TICKS = 100;
    private static final EntityDataAccessor<Boolean> DATA_EMBEDDED = SynchedEntityData.defineId(RocketLauncherProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_STUCK_YAW = SynchedEntityData.defineId(RocketLauncherProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_STUCK_PITCH = SynchedEntityData.defineId(RocketLauncherProjectile.class, EntityDataSerializers.FLOAT);

    private int fuseAge;
    /**
     * The server sets this on impact or load; clients pick it up from DATA_EMBEDDED at the start
     * of each tick.
     */
    private boolean embedded;
    /**
     * Null means the rocket is stuck in a block or its target has gone; otherwise the target's
     * UUID is paired with the offset below from the target's position.
     */
    private UUID embeddedEntity;
    private Vec3 embeddedOffset = Vec3.ZERO;

    public RocketLauncherProjectile(EntityType<? extends RocketLauncherProjectile> type, Level level) {
        super(type, level);
        setItem(new ItemStack(TorchCannon.LARGE_LAUNCHER_ROCKET.get()));
    }

    public RocketLauncherProjectile(Level level, double x, double y, double z) {
        this(TorchCannon.ROCKET_LAUNCHER_PROJECTILE.get(), level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_EMBEDDED, false);
        builder.define(DATA_STUCK_YAW, 0.0F);
        builder.define(DATA_STUCK_PITCH, 0.0F);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.025D;
    }

    @Override
    public void tick() {
        // Reapplying the synced yaw and pitch every tick keeps the client's rotation from drifting
        // away from the stuck pose.
        if (entityData.get(DATA_EMBEDDED)) {
            embedded = true;
            noPhysics = true;
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            setYRot(entityData.get(DATA_STUCK_YAW));
            setXRot(entityData.get(DATA_STUCK_PITCH));
        }

        // Keeps the rocket at a fixed offset from a live target. If the target is missing or dead,
        // the reference is dropped and the rocket stays where it was last placed.
        if (embedded && level() instanceof ServerLevel serverLevel && embeddedEntity != null) {
            Entity target = serverLevel.getEntity(embeddedEntity);
            if (target != null && target.isAlive()) {
                setPos(target.position().add(embeddedOffset));
            } else {
                embeddedEntity = null;
            }
        }

        // Skipping the base tick while stuck stops all movement and further hit detection.
        if (!embedded) {
            super.tick();
        } else {
            setDeltaMovement(Vec3.ZERO);
        }

        // The fuse only advances on the server, and a rocket already removed does nothing more.
        if (!(level() instanceof ServerLevel serverLevel) || isRemoved()) return;

        fuseAge++;
        if (embedded) {
            setDeltaMovement(Vec3.ZERO);
            serverLevel.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 1, 0.025D, 0.025D, 0.025D, 0.004D);
            // Sparks appear on every 8th fuse tick, about 2.5 times a second.
            if (fuseAge % 8 == 0) {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 2, 0.04D, 0.04D, 0.04D, 0.02D);
            }
        } else {
            serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 2, 0.035D, 0.035D, 0.035D, 0.012D);
            serverLevel.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 3, 0.07D, 0.07D, 0.07D, 0.015D);
        }

        if (fuseAge >= FUSE_TICKS) burst(serverLevel);
    }

    @Override
    protected void onHit(HitResult result) {
        // Once stuck, later collisions are ignored, so the pose and offset stay as first set.
        if (embedded) return;

        Vec3 motion = getDeltaMovement();
        // When the rocket is nearly still (speed squared at most 1.0E-4), the facing falls back to
        // +Z.
        Vec3 direction = motion.lengthSqr() > 1.0E-4D ? motion.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
        // The constant converts radians to degrees. Yaw is atan2(x, z), and pitch is the negated
        // angle above the horizontal. Example: (0, 0, 1) gives yaw 0 and pitch 0; straight down
        // (0, -1, 0) gives pitch 90.
        setYRot((float) (Mth.atan2(direction.x, direction.z) * 57.2957763671875D));
        setXRot((float) (-(Mth.atan2(direction.y, direction.horizontalDistance()) * 57.2957763671875D)));

        // Drive the rocket slightly past the impact point so it looks stuck in the target
        Vec3 drivenPosition = result.getLocation().add(direction.scale(0.58D));
        setPos(drivenPosition);

        embedded = true;
        noPhysics = true;
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);

        // Only the server writes synced data; clients receive the embedded flag and pose from it.
        if (!level().isClientSide) {
            entityData.set(DATA_EMBEDDED, true);
            entityData.set(DATA_STUCK_YAW, getYRot());
            entityData.set(DATA_STUCK_PITCH, getXRot());
        }

        if (!level().isClientSide && result instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            embeddedEntity = target.getUUID();
            // Example: driven to (10.5, 65, 3) against a target at (10, 64, 3), the stored offset
            // is (0.5, 1, 0).
            embeddedOffset = drivenPosition.subtract(target.position());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("FuseAge", fuseAge);
        tag.putBoolean("Embedded", embedded);
        if (embeddedEntity != null) tag.putUUID("EmbeddedEntity", embeddedEntity);
        tag.putDouble("EmbeddedOffsetX", embeddedOffset.x);
        tag.putDouble("EmbeddedOffsetY", embeddedOffset.y);
        tag.putDouble("EmbeddedOffsetZ", embeddedOffset.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A negative saved fuse is clamped to 0.
        fuseAge = Math.max(0, tag.getInt("FuseAge"));
        embedded = tag.getBoolean("Embedded");
        noPhysics = embedded;
        setNoGravity(embedded);
        if (embedded) {
            entityData.set(DATA_EMBEDDED, true);
            // The rotation loaded with the entity becomes the synced stuck pose, so clients show
            // the rocket as it was saved.
            entityData.set(DATA_STUCK_YAW, getYRot());
            entityData.set(DATA_STUCK_PITCH, getXRot());
        }
        embeddedEntity = tag.hasUUID("EmbeddedEntity") ? tag.getUUID("EmbeddedEntity") : null;
        // Missing keys read as 0, which gives a zero offset for rockets saved without a target.
        embeddedOffset = new Vec3(
                tag.getDouble("EmbeddedOffsetX"),
                tag.getDouble("EmbeddedOffsetY"),
                tag.getDouble("EmbeddedOffsetZ")
        );
    }

    /**
     * The isRemoved guard stops a second burst after discard. Example: an entity 2 blocks away
     * gets strength 0.6, so 7 + 17 * 0.6 = 17.2 damage, a horizontal push of 0.93 and a lift of
     * 0.252.
     */
    private void burst(ServerLevel level) {
        if (isRemoved()) return;

        Vec3 centre = position();
        double radius = 5.0D;
        for (Entity entity : level.getEntities(this, getBoundingBox().inflate(radius), e -> e.isAlive() && e != getOwner())) {
            double distance = Math.sqrt(entity.distanceToSqr(centre));
            if (distance >= radius) continue;

            double strength = 1.0D - distance / radius;
            entity.hurt(level.damageSources().thrown(this, getOwner()), (float) (7.0D + 17.0D * strength));
            Vec3 push = entity.position().subtract(centre);
            // An entity almost at the centre gets damage but no push, since it has no usable
            // direction away from the centre.
            if (push.lengthSqr() > 0.001D) {
                push = push.normalize().scale(1.55D * strength);
                entity.push(push.x, 0.42D * strength, push.z);
            }
        }

        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.0F, 0.78F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(), getZ(), 32, 1.0D, 0.8D, 1.0D, 0.07D);
        discard();
    }
}
